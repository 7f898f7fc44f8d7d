/*
 * Stand-in for the application server's EJB container; the platform is not in this repository.
 * The bean class bound to a JNDI name is read from the descriptor ejb-jar.properties shipped with
 * the main code. The home is a proxy whose create() makes a new bean, calls its ejbCreate(), and
 * returns a proxy of the remote interface that calls the bean's method of the same name and
 * parameter types.
 */
package com.stratelia.webactiv.util;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;
import javax.naming.NameNotFoundException;

public class EJBUtilitaire {

    public static Object getEJBObjectRef(String jndiName, Class homeClass) throws Exception {
        Properties descriptor = new Properties();
        InputStream in = EJBUtilitaire.class.getResourceAsStream("/ejb-jar.properties");
        try {
            descriptor.load(in);
        } finally {
            in.close();
        }
        String beanClassName = descriptor.getProperty(jndiName);
        if (beanClassName == null) {
            throw new NameNotFoundException(jndiName + " is not bound");
        }
        final Class beanClass = Class.forName(beanClassName);
        return Proxy.newProxyInstance(homeClass.getClassLoader(), new Class[] {homeClass},
                new InvocationHandler() {
                    public Object invoke(Object home, Method create, Object[] args) throws Throwable {
                        Object bean = beanClass.getDeclaredConstructor().newInstance();
                        call(bean, "ejbCreate", create.getParameterTypes(), args);
                        return remote(bean, create.getReturnType());
                    }
                });
    }

    private static Object remote(final Object bean, Class remoteClass) {
        return Proxy.newProxyInstance(remoteClass.getClassLoader(), new Class[] {remoteClass},
                new InvocationHandler() {
                    public Object invoke(Object remote, Method method, Object[] args) throws Throwable {
                        return call(bean, method.getName(), method.getParameterTypes(), args);
                    }
                });
    }

    private static Object call(Object bean, String name, Class[] types, Object[] args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, types).invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

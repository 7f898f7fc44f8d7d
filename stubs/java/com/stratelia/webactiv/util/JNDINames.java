/*
 * Stand-in for the platform's JNDI names; the platform is not in this repository. The datasource
 * name is resolved by the DBUtil stand-in from stubs/resources/datasources.properties.
 */
package com.stratelia.webactiv.util;

public class JNDINames {

    public static final String DATABASE_DATASOURCE = "jdbc/chiffresCommerciaux";
}

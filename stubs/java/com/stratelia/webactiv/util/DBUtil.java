/*
 * Stand-in for the platform's database access; the platform is not in this repository. A
 * datasource name is resolved to a JDBC url, user and password in
 * stubs/resources/datasources.properties.
 */
package com.stratelia.webactiv.util;

import com.stratelia.webactiv.util.exception.UtilException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DBUtil {

    public static Connection makeConnection(String dataSourceName) throws UtilException {
        try {
            Properties settings = new Properties();
            InputStream in = DBUtil.class.getResourceAsStream("/datasources.properties");
            try {
                settings.load(in);
            } finally {
                in.close();
            }
            return DriverManager.getConnection(settings.getProperty(dataSourceName + ".url"),
                    settings.getProperty(dataSourceName + ".user"),
                    settings.getProperty(dataSourceName + ".password"));
        } catch (Exception e) {
            throw new UtilException("DBUtil.makeConnection(" + dataSourceName + ")", e);
        }
    }

    public static void close(ResultSet rs, Statement stmt) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
    }
}

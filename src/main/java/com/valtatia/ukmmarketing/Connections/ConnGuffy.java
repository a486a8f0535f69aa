package com.valtatia.ukmmarketing.Connections;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a JDBC connection to the shop's SQL Server through jTDS. The system property
 * ukm.jdbc.url replaces the URL (and ukm.jdbc.driver the driver class), so a run can point it
 * at another server. CONN_G returns null when no connection can be made.
 */
public class ConnGuffy {

    String server = "sql.example";
    int port = 1433;
    String database = "ukm_marketing";
    String user = "sql_user";
    String password = "SQL_PASSWORD";

    public Connection CONN_G() {
        try {
            String url = System.getProperty("ukm.jdbc.url",
                    "jdbc:jtds:sqlserver://" + server + ":" + port + "/" + database);
            Class.forName(System.getProperty("ukm.jdbc.driver", "net.sourceforge.jtds.jdbc.Driver"));
            return DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            Log.e("ConnGuffy", "CONN_G: " + e);
            return null;
        }
    }
}

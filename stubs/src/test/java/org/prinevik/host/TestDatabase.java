package org.prinevik.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.prinevik.apps.app.service.AppUtil;

/** Test helper of the download jobs: the host on MariaDB with the tables of schema.sql. */
public class TestDatabase {

    /** Starts the host and creates the tables; the tests run in a module folder beside schema.sql. */
    public static void start() throws Exception {
        Host.start();
        execute(Files.readString(Path.of("../schema.sql")).split(";"));
    }

    public static void execute(String... statements) throws SQLException {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        try (Connection con = ds.getConnection(); Statement stmt = con.createStatement()) {
            for (String sql : statements) {
                if (!sql.isBlank()) {
                    stmt.execute(sql);
                }
            }
        }
    }
}

package org.prinevik.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListCollection;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.springframework.mock.web.MockHttpServletResponse;

/** Test helper of the download jobs: the host on MariaDB with the tables of schema.sql. */
public class TestHost {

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

    /** Runs the action for the user admin on the given rows, with the given pairs of property name and value. */
    public static MockHttpServletResponse run(DataListActionDefault action, DataListCollection rows, String... properties) {
        for (int i = 0; i < properties.length; i += 2) {
            action.setProperty(properties[i], properties[i + 1]);
        }
        MockHttpServletResponse response = Host.serve("admin");
        action.executeAction(new DataList(rows, new DataListColumn[0]), new String[0]);
        return response;
    }

    /** Runs the action on no rows and returns the file that it downloads under the given name. */
    public static byte[] download(DataListActionDefault action, String filename, String... properties) {
        MockHttpServletResponse response = run(action, new DataListCollection(), properties);
        assertTrue(response.getHeader("Content-Disposition").contains("filename=" + filename));
        return response.getContentAsByteArray();
    }
}

// Stand-in for the org.prinevik platform: the host's start-up, its setupDataSource and the request it serves.
package org.prinevik.host;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.workflow.util.WorkflowUtil;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class Host {

    /** Starts the platform's Spring context with setupDataSource on MariaDB, from the db.url, db.user and db.password settings. */
    public static void start() throws SQLException {
        MariaDbDataSource dataSource = new MariaDbDataSource(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test"));
        dataSource.setUser(System.getProperty("db.user", "root"));
        dataSource.setPassword(System.getProperty("db.password", ""));
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("setupDataSource", DataSource.class, () -> dataSource);
        context.refresh();
        AppUtil.setApplicationContext(context);
    }

    /** Serves a new request of the given user on the current thread, and returns its response. */
    public static MockHttpServletResponse serve(String remoteUser) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteUser(remoteUser);
        MockHttpServletResponse response = new MockHttpServletResponse();
        WorkflowUtil.setCurrentRequest(request, response);
        return response;
    }
}

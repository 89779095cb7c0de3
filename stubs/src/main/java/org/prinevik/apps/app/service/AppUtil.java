// Stand-in for the org.prinevik platform: its application context, plug-in resources and hash variables.
package org.prinevik.apps.app.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.prinevik.commons.util.LogUtil;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.util.WorkflowUtil;
import org.springframework.context.ApplicationContext;

public class AppUtil {

    private static final Pattern HASH_VARIABLE = Pattern.compile("#([^#]+)#");
    private static final Pattern FORM_FIELD = Pattern.compile("form\\.(\\w+)\\.(\\w+)\\[(.*)\\]");
    private static final Pattern USER_FIELD = Pattern.compile("username|firstName|lastName");

    private static ApplicationContext applicationContext;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /** Set by the host when it starts. */
    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * The text of a resource in the plug-in's own jar. This stand-in returns it as it is: it fills in no
     * arguments, escapes nothing and translates no message keys.
     */
    public static String readPluginResource(String pluginName, String resourceUrl, Object[] arguments, boolean escapeJavascript, String translationPath) {
        return readPluginResource(pluginName, resourceUrl);
    }

    public static String readPluginResource(String pluginName, String resourceUrl) {
        try (InputStream in = PluginManager.getPluginResource(pluginName, resourceUrl)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.error(AppUtil.class.getName(), e, "Fail to read " + resourceUrl);
            return null;
        }
    }

    /**
     * Replaces each hash variable that it can resolve and leaves any other as it is: #date.FORMAT#,
     * #currentUser.FIELD#, #user.USERNAME.FIELD# and #form.TABLE.FIELD[ID]#. This stand-in escapes no value.
     */
    public static String processHashVariable(String content, WorkflowAssignment wfAssignment, String escapeFormat, Map<String, String> replaceMap) {
        Matcher matcher = HASH_VARIABLE.matcher(content);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = resolveHashVariable(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String resolveHashVariable(String key) {
        if (key.startsWith("date.")) {
            return new SimpleDateFormat(key.substring("date.".length())).format(new Date());
        }
        if (key.startsWith("currentUser.")) {
            HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
            String username = request == null ? null : request.getRemoteUser();
            return username == null ? null : getUserField(username, key.substring("currentUser.".length()));
        }
        if (key.startsWith("user.") && key.lastIndexOf('.') > "user.".length()) {
            return getUserField(key.substring("user.".length(), key.lastIndexOf('.')), key.substring(key.lastIndexOf('.') + 1));
        }
        Matcher form = FORM_FIELD.matcher(key);
        if (form.matches()) {
            String column = "id".equals(form.group(2)) ? "id" : "c_" + form.group(2);
            return queryValue("SELECT " + column + " FROM app_fd_" + form.group(1) + " WHERE id = ?", form.group(3));
        }
        return null;
    }

    private static String getUserField(String username, String field) {
        return USER_FIELD.matcher(field).matches() ? queryValue("SELECT " + field + " FROM users WHERE username = ?", username) : null;
    }

    /** The first value of the query's first row, "" for NULL, null where there is no row. */
    private static String queryValue(String sql, String parameter) {
        DataSource ds = (DataSource) applicationContext.getBean("setupDataSource");
        try (Connection con = ds.getConnection(); PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, parameter);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? Objects.toString(rs.getString(1), "") : null;
            }
        } catch (SQLException e) {
            LogUtil.error(AppUtil.class.getName(), e, "Fail to resolve a hash variable");
            return null;
        }
    }
}

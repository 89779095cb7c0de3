// Stand-in for the org.prinevik platform: a plug-in's messages.
package org.prinevik.apps.app.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.prinevik.commons.util.LogUtil;
import org.prinevik.plugin.base.PluginManager;

public class AppPluginUtil {

    /** The key's value in the translationPath .properties bundle of the plug-in's jar, the key itself where there is none. */
    public static String getMessage(String key, String pluginName, String translationPath) {
        Properties messages = new Properties();
        try (InputStream in = PluginManager.getPluginResource(pluginName, translationPath + ".properties")) {
            if (in != null) {
                messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LogUtil.error(AppPluginUtil.class.getName(), e, "Fail to read " + translationPath);
        }
        return messages.getProperty(key, key);
    }
}

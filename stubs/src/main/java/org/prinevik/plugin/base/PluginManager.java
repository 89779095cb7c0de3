// Stand-in for the org.prinevik platform: finds the plug-ins registered in its OSGi framework, and their resources.
package org.prinevik.plugin.base;

import java.io.InputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PluginManager {

    private static BundleContext bundleContext;

    /** Set by the host when its OSGi framework has started. */
    public static void setBundleContext(BundleContext context) {
        bundleContext = context;
    }

    /** The plug-in registered under its class name, null where there is none. */
    public static Object getPlugin(String className) {
        ServiceReference<?> reference = bundleContext == null ? null : bundleContext.getServiceReference(className);
        return reference == null ? null : bundleContext.getService(reference);
    }

    /**
     * A resource of the plug-in's own jar, null where it has none. A plug-in that no framework
     * registered is looked up on the host's class path.
     */
    public static InputStream getPluginResource(String pluginName, String resourceUrl) {
        Object plugin = getPlugin(pluginName);
        ClassLoader loader;
        try {
            loader = plugin != null ? plugin.getClass().getClassLoader() : Class.forName(pluginName).getClassLoader();
        } catch (ClassNotFoundException e) {
            return null;
        }
        return loader.getResourceAsStream(resourceUrl.startsWith("/") ? resourceUrl.substring(1) : resourceUrl);
    }
}

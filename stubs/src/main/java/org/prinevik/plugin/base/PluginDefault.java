// Stand-in for the org.prinevik platform: the common base of its plug-ins, holding their properties.
package org.prinevik.plugin.base;

import java.util.HashMap;
import java.util.Map;

public abstract class PluginDefault {

    private final Map<String, Object> properties = new HashMap<>();

    /** The property's value as text, "" when it was never set. */
    public String getPropertyString(String name) {
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }

    /** Set by the host from the plug-in's configuration. */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getClassName();

    public abstract String getLabel();

    public abstract String getDescription();

    public abstract String getPropertyOptions();
}

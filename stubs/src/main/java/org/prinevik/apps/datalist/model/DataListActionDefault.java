// Stand-in for the org.prinevik platform: a datalist action, shown as a link and run on the selected rows.
package org.prinevik.apps.datalist.model;

import org.prinevik.plugin.base.PluginDefault;

public abstract class DataListActionDefault extends PluginDefault {

    public abstract String getLinkLabel();

    public abstract String getHref();

    public abstract String getTarget();

    public abstract String getHrefParam();

    public abstract String getHrefColumn();

    public abstract String getConfirmation();

    public abstract DataListActionResult executeAction(DataList dataList, String[] rowKeys);
}

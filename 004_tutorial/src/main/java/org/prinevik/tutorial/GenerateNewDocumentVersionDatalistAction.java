/*
 * Defines a datalist action plugin whose confirmation text, link, link column and parameter, and
 * label come from its configured properties, while its display name, description and property form
 * are read from plugin resources under one message path. When run, it builds a Word document in
 * memory, logs any error raised while doing so, and returns null as its result.
 */
package org.prinevik.tutorial;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.commons.util.LogUtil;

public class GenerateNewDocumentVersionDatalistAction extends DataListActionDefault {
    /**
     * Shared by the message lookups and the property-form loader so that labels and form text
     * resolve from the same resource bundle.
     */
    private final static String MESSAGE_PATH = "messages/GenerateNewDocumentVersionDatalistAction";

    public DataListActionResult executeAction(DataList dataList, String[] parameters) {
    	XWPFDocument xdoc = null;
    	
    	// Only creates an empty Word document; no action result is returned
    	try {
			xdoc = new XWPFDocument();
		} catch (Throwable e) {
			LogUtil.error("Collaborative Editing - Generate new document version plugin", e, "Error creating xwpf document");
		}
    	
        return null;
    }

    public String getConfirmation() {
        return getPropertyString("confirmation");
    }

    public String getHref() {
        return getPropertyString("href");
    }

    public String getHrefColumn() {
        String recordIdColumn = getPropertyString("recordIdColumn");
        // An id column named in any letter case, such as "ID", or an empty one falls back to the
        // hrefColumn property, while any other value, such as "docNo", is used directly.
        if ("id".equalsIgnoreCase(recordIdColumn) || recordIdColumn.isEmpty()) {
            return getPropertyString("hrefColumn");
        } else {
            return recordIdColumn;
        }
    }

    public String getHrefParam() {
        return getPropertyString("hrefParam");
    }
    
    public String getLinkLabel() {
        return getPropertyString("label");
    }

    public String getTarget() {
        return "post";
    }

    public String getClassName() {
        return getClass().getName();
    }

    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.GenerateNewDocumentVersionDatalistAction.pluginLabel", getClassName(), MESSAGE_PATH);
    }

    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClassName(), "/properties/generateNewDocumentVersionDatalisAction.json", null, true, MESSAGE_PATH);
    }

    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.GenerateNewDocumentVersionDatalistAction.pluginDesc", getClassName(), MESSAGE_PATH);
    }

    public String getName() {
        return "New Document Generator Datalist Action";
    }

    public String getVersion() {
        return "5.0.0";
    }
}

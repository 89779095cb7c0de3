// Stand-in for the org.prinevik platform: form helpers.
package org.prinevik.apps.form.service;

import org.prinevik.apps.form.model.Element;

public class FormUtil {

    /** The name under which the element's value is submitted: its id. */
    public static String getElementParameterName(Element element) {
        return element.getProperty("id");
    }
}

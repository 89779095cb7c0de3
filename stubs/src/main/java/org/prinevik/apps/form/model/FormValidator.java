// Stand-in for the org.prinevik platform: a validator of a form element's submitted values.
package org.prinevik.apps.form.model;

import org.prinevik.plugin.base.PluginDefault;

public abstract class FormValidator extends PluginDefault {

    public abstract boolean validate(Element element, FormData data, String[] values);
}

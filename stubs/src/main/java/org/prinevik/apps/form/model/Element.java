// Stand-in for the org.prinevik platform: a form element with its properties, "id" among them.
package org.prinevik.apps.form.model;

import java.util.Properties;

public class Element extends Properties {
}

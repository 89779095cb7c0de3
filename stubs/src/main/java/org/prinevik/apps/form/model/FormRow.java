// Stand-in for the org.prinevik platform: a row of form values, read with getProperty.
package org.prinevik.apps.form.model;

import java.util.Properties;

public class FormRow extends Properties {
}

// Stand-in for the org.prinevik platform: a submitted form's request parameters, errors and results.
package org.prinevik.apps.form.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormData {

    private final Map<String, String> requestParameters = new LinkedHashMap<>();
    private final Map<String, String> formErrors = new LinkedHashMap<>();
    private final Map<String, String> formResults = new LinkedHashMap<>();

    public String getRequestParameter(String name) {
        return requestParameters.get(name);
    }

    /** Set by the host from the submitted request. */
    public void addRequestParameter(String name, String value) {
        requestParameters.put(name, value);
    }

    public void addFormError(String id, String error) {
        formErrors.put(id, error);
    }

    public Map<String, String> getFormErrors() {
        return formErrors;
    }

    public void addFormResult(String id, String result) {
        formResults.put(id, result);
    }

    public Map<String, String> getFormResults() {
        return formResults;
    }
}

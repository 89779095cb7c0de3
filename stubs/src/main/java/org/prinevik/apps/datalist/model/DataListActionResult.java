// Stand-in for the org.prinevik platform: what a datalist action asks the platform to do next.
package org.prinevik.apps.datalist.model;

public class DataListActionResult {

    public static final String TYPE_REDIRECT = "REDIRECT";

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

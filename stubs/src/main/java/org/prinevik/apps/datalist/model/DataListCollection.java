// Stand-in for the org.prinevik platform: the rows of a datalist.
package org.prinevik.apps.datalist.model;

import java.util.ArrayList;

public class DataListCollection extends ArrayList<Object> {
}

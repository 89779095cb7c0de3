// Stand-in for the org.prinevik platform: a column of a datalist.
package org.prinevik.apps.datalist.model;

public class DataListColumn {
}

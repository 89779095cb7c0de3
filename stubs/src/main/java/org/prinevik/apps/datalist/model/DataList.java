// Stand-in for the org.prinevik platform: a datalist over the rows and columns that the host gives it.
package org.prinevik.apps.datalist.model;

public class DataList {

    private final DataListCollection rows;
    private final DataListColumn[] columns;

    public DataList(DataListCollection rows, DataListColumn[] columns) {
        this.rows = rows;
        this.columns = columns;
    }

    /** At most the given number of rows, from the row at start on. */
    public DataListCollection getRows(int rows, int start) {
        DataListCollection page = new DataListCollection();
        page.addAll(this.rows.subList(Math.min(start, this.rows.size()), Math.min(start + rows, this.rows.size())));
        return page;
    }

    public int getSize() {
        return rows.size();
    }

    public DataListColumn[] getColumns() {
        return columns;
    }
}

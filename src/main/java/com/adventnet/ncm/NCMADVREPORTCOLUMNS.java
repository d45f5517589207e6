/*
 * Names the NCMAdvReportColumns table and its five columns, numbered from 1 with REPORT_COL_ID
 * first and REPORTID second.
 */
package com.adventnet.ncm;

public final class NCMADVREPORTCOLUMNS {
    public static final String TABLE = "NCMAdvReportColumns";
    public static final String REPORT_COL_ID = "REPORT_COL_ID";
    public static final int REPORT_COL_ID_IDX = 1;
    public static final String REPORTID = "REPORTID";
    public static final int REPORTID_IDX = 2;
    public static final String COLUMN_ID = "COLUMN_ID";
    public static final int COLUMN_ID_IDX = 3;
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 4;
    /**
     * The column name is the plain word ORDER, held at position 5, the last column of the table.
     */
    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 5;

    private NCMADVREPORTCOLUMNS() {
    }
}

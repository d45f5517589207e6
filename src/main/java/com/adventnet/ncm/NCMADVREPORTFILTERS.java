/*
 * Names the NCMAdvReportFilters table with three columns: REPORT_FILTER_ID at position 1, REPORTID
 * at position 2 and FILTER_ID at position 3.
 */
package com.adventnet.ncm;

public final class NCMADVREPORTFILTERS {
    public static final String TABLE = "NCMAdvReportFilters";
    public static final String REPORT_FILTER_ID = "REPORT_FILTER_ID";
    public static final int REPORT_FILTER_ID_IDX = 1;
    public static final String REPORTID = "REPORTID";
    public static final int REPORTID_IDX = 2;
    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX = 3;

    private NCMADVREPORTFILTERS() {
    }
}

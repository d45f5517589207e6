/*
 * Names the NCMAdvancedReports table and its eight columns, each column name paired with a
 * position from 1 to 8.
 */
package com.adventnet.ncm;

public final class NCMADVANCEDREPORTS {
    public static final String TABLE = "NCMAdvancedReports";
    /**
     * REPORTID is column 1 here and reappears as column 2 in NCMADVNETWORKREPORTS,
     * NCMADVREPORTCOLUMNS and NCMADVREPORTFILTERS, so its index depends on which class is used.
     */
    public static final String REPORTID = "REPORTID";
    public static final int REPORTID_IDX = 1;
    public static final String NAME = "NAME";
    public static final int NAME_IDX = 2;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 3;
    public static final String TYPE = "TYPE";
    public static final int TYPE_IDX = 4;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX = 5;
    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
    public static final int LAST_MODIFIED_TIME_IDX = 6;
    /**
     * IS_PUBLIC and IS_DEFAULT are separate columns, at positions 7 and 8.
     */
    public static final String IS_PUBLIC = "IS_PUBLIC";
    public static final int IS_PUBLIC_IDX = 7;
    public static final String IS_DEFAULT = "IS_DEFAULT";
    public static final int IS_DEFAULT_IDX = 8;

    private NCMADVANCEDREPORTS() {
    }
}

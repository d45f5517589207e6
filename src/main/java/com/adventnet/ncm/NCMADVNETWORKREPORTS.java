/*
 * Names the NCMAdvNetworkReports table and its four columns; NETWORK_REPORT_ID is at position 1,
 * and REPORTID, which NCMADVANCEDREPORTS puts at position 1, sits at position 2 here.
 */
package com.adventnet.ncm;

public final class NCMADVNETWORKREPORTS {
    public static final String TABLE = "NCMAdvNetworkReports";
    public static final String NETWORK_REPORT_ID = "NETWORK_REPORT_ID";
    public static final int NETWORK_REPORT_ID_IDX = 1;
    public static final String REPORTID = "REPORTID";
    public static final int REPORTID_IDX = 2;
    public static final String SIMILAR_DEVICES = "SIMILAR_DEVICES";
    public static final int SIMILAR_DEVICES_IDX = 3;
    public static final String PERSONALITYID = "PERSONALITYID";
    public static final int PERSONALITYID_IDX = 4;

    private NCMADVNETWORKREPORTS() {
    }
}

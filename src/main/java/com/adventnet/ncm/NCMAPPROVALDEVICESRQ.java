/*
 * Names the NCMApprovalDevicesRQ table with two columns, REQUEST_ID at position 1 and QUERY_ID at
 * position 2.
 */
package com.adventnet.ncm;

public final class NCMAPPROVALDEVICESRQ {
    public static final String TABLE = "NCMApprovalDevicesRQ";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 1;
    public static final String QUERY_ID = "QUERY_ID";
    public static final int QUERY_ID_IDX = 2;

    private NCMAPPROVALDEVICESRQ() {
    }
}

/*
 * Names the NCMApprovedRequests table and its six columns, numbered from 1 with APP_REQUEST_ID
 * first.
 */
package com.adventnet.ncm;

public final class NCMAPPROVEDREQUESTS {
    public static final String TABLE = "NCMApprovedRequests";
    public static final String APP_REQUEST_ID = "APP_REQUEST_ID";
    public static final int APP_REQUEST_ID_IDX = 1;
    /**
     * REQUEST_ID sits at position 2 here but at position 1 in NCMAPPROVALREQUEST, so an index must
     * be read from the class of the table being used.
     */
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 2;
    public static final String APPROVAL_ANNOTATION = "APPROVAL_ANNOTATION";
    public static final int APPROVAL_ANNOTATION_IDX = 3;
    public static final String APPROVED_TIME = "APPROVED_TIME";
    public static final int APPROVED_TIME_IDX = 4;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX = 5;
    public static final String READ_STATUS = "READ_STATUS";
    public static final int READ_STATUS_IDX = 6;

    private NCMAPPROVEDREQUESTS() {
    }
}

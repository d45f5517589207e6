/*
 * Names the NCMApprovalRequest table and its six columns, each column name paired with a position
 * from 1 to 6.
 */
package com.adventnet.ncm;

public final class NCMAPPROVALREQUEST {
    public static final String TABLE = "NCMApprovalRequest";
    /**
     * REQUEST_ID is column 1 here; NCMAPPROVALDEVICESRQ also puts it first, while
     * NCMAPPROVEDREQUESTS holds it at 2 and NCMAPPROVALREQUESTAUDIT at 10.
     */
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 1;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX = 2;
    public static final String ANNOTATION = "ANNOTATION";
    public static final int ANNOTATION_IDX = 3;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 4;
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    public static final int REQUEST_TYPE_IDX = 5;
    public static final String READ_STATUS = "READ_STATUS";
    public static final int READ_STATUS_IDX = 6;

    private NCMAPPROVALREQUEST() {
    }
}

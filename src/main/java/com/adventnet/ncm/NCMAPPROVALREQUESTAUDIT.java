/*
 * Names the NCMApprovalRequestAudit table and its eleven columns, pairing each column name with a
 * position from 1 to 11 in declared order.
 */
package com.adventnet.ncm;

public final class NCMAPPROVALREQUESTAUDIT {
    public static final String TABLE = "NCMApprovalRequestAudit";
    public static final String AUDIT_ID = "AUDIT_ID";
    public static final int AUDIT_ID_IDX = 1;
    public static final String REQUESTED_USER = "REQUESTED_USER";
    public static final int REQUESTED_USER_IDX = 2;
    public static final String REQUEST_ANNOTATION = "REQUEST_ANNOTATION";
    public static final int REQUEST_ANNOTATION_IDX = 3;
    public static final String APPROVAL_ANNOTATION = "APPROVAL_ANNOTATION";
    public static final int APPROVAL_ANNOTATION_IDX = 4;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 5;
    /**
     * Both CREATED_TIME and APPROVED_TIME are kept, at positions 5 and 6.
     */
    public static final String APPROVED_TIME = "APPROVED_TIME";
    public static final int APPROVED_TIME_IDX = 6;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 7;
    public static final String APPROVED_USER = "APPROVED_USER";
    public static final int APPROVED_USER_IDX = 8;
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    public static final int REQUEST_TYPE_IDX = 9;
    /**
     * REQUEST_ID and READ_STATUS come last, at positions 10 and 11, whereas NCMAPPROVALREQUEST
     * places them at 1 and 6, so the same column name has a different index in each class.
     */
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 10;
    public static final String READ_STATUS = "READ_STATUS";
    public static final int READ_STATUS_IDX = 11;

    private NCMAPPROVALREQUESTAUDIT() {
    }
}

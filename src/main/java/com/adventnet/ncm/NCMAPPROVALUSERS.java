/*
 * Names the NCMApprovalUsers table with two columns, OPERATOR_LOGIN_ID at position 1 and
 * APPROVER_LOGIN_ID at position 2.
 */
package com.adventnet.ncm;

public final class NCMAPPROVALUSERS {
    public static final String TABLE = "NCMApprovalUsers";
    public static final String OPERATOR_LOGIN_ID = "OPERATOR_LOGIN_ID";
    public static final int OPERATOR_LOGIN_ID_IDX = 1;
    public static final String APPROVER_LOGIN_ID = "APPROVER_LOGIN_ID";
    public static final int APPROVER_LOGIN_ID_IDX = 2;

    private NCMAPPROVALUSERS() {
    }
}

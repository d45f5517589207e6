/*
 * Holds the table name NCM_UserAudit and nine column names, each paired with a position that runs
 * from 1 to 9 in declaration order.
 */
package com.adventnet.ncm;

public final class NCM_USERAUDIT {
	private NCM_USERAUDIT(){
	}

	public static final String TABLE = "NCM_UserAudit";
	public static final String AUDITID = "AUDITID";
	public static final int AUDITID_IDX = 1;

	public static final String NAME = "NAME";
	public static final int NAME_IDX = 2;

	public static final String OPERATEDBY = "OPERATEDBY";
	public static final int OPERATEDBY_IDX = 3;

	/**
	 * LOGINNAME at 4 and USERNAME at 5 are separate columns, as are NAME at 2 and OPERATEDBY at 3;
	 * REASON closes the list at 9.
	 */
	public static final String LOGINNAME = "LOGINNAME";
	public static final int LOGINNAME_IDX = 4;

	public static final String USERNAME = "USERNAME";
	public static final int USERNAME_IDX = 5;

	public static final String LASTACCESSEDTIME = "LASTACCESSEDTIME";
	public static final int LASTACCESSEDTIME_IDX = 6;

	public static final String IPADDRESS = "IPADDRESS";
	public static final int IPADDRESS_IDX = 7;

	public static final String OPERATIONTYPE = "OPERATIONTYPE";
	public static final int OPERATIONTYPE_IDX = 8;

	public static final String REASON = "REASON";
	public static final int REASON_IDX = 9;

}

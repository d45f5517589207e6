/*
 * Names the NCMCrRuleAudit table and its seven columns as string constants, each paired with an
 * int position from 1 to 7 that follows declaration order.
 */
package com.adventnet.ncm;

public final class NCMCRRULEAUDIT
{
	private NCMCRRULEAUDIT(){}
	public static final String TABLE = "NCMCrRuleAudit";
	public static final String AUDIT_ID = "AUDIT_ID";
	public static final int AUDIT_ID_IDX = 1;
	public static final String RULEID = "RULEID";
	public static final int RULEID_IDX = 2;
	public static final String RULENAME = "RULENAME";
	public static final int RULENAME_IDX = 3;
	public static final String RESOURCENAME = "RESOURCENAME";
	public static final int RESOURCENAME_IDX = 4;
	public static final String PROFILENAME = "PROFILENAME";
	public static final int PROFILENAME_IDX = 5;
	public static final String INVOKED_BY = "INVOKED_BY";
	public static final int INVOKED_BY_IDX = 6;
	/**
	 * TIMESTAMP is the last column, so its index 7 equals the column count.
	 */
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final int TIMESTAMP_IDX = 7;
}

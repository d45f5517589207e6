/*
 * Names the NCMCVEHistory table and its five columns as string constants, each paired with an int
 * position from 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCVEHISTORY
{
	/**
	 * Blocks instantiation from outside.
	 */
	private NCMCVEHISTORY(){}
	public static final String TABLE = "NCMCVEHistory";
	public static final String HISTORYID = "HISTORYID";
	public static final int HISTORYID_IDX = 1;
	public static final String VULN_INFO_ID = "VULN_INFO_ID";
	public static final int VULN_INFO_ID_IDX = 2;
	public static final String STATE = "STATE";
	public static final int STATE_IDX = 3;
	public static final String COMMENT = "COMMENT";
	public static final int COMMENT_IDX = 4;
	public static final String UPDATEDTIME = "UPDATEDTIME";
	public static final int UPDATEDTIME_IDX = 5;
}

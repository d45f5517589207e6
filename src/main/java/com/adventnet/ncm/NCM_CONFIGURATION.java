/*
 * Names table NCM_Configuration and its five columns at positions 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCM_CONFIGURATION {
	private NCM_CONFIGURATION(){
	}

	public static final String TABLE = "NCM_Configuration";
	public static final String CONFID = "CONFID";
	public static final int CONFID_IDX = 1;

	public static final String USERID = "USERID";
	public static final int USERID_IDX = 2;

	/**
	 * CONFKEY and CONFVALUE are at 3 and 4 here, the same positions they hold in
	 * NCM_UserGroupOption.
	 */
	public static final String CONFKEY = "CONFKEY";
	public static final int CONFKEY_IDX = 3;

	public static final String CONFVALUE = "CONFVALUE";
	public static final int CONFVALUE_IDX = 4;

	public static final String CONFMESSAGE = "CONFMESSAGE";
	public static final int CONFMESSAGE_IDX = 5;

}

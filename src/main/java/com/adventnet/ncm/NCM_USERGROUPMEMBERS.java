/*
 * Names table NCM_UserGroupMembers and its two columns, USERGROUPID at position 1 and USERID at 2.
 */
package com.adventnet.ncm;

public final class NCM_USERGROUPMEMBERS {
	private NCM_USERGROUPMEMBERS(){
	}

	public static final String TABLE = "NCM_UserGroupMembers";
	public static final String USERGROUPID = "USERGROUPID";
	public static final int USERGROUPID_IDX = 1;

	public static final String USERID = "USERID";
	public static final int USERID_IDX = 2;

}

/*
 * Names table NCM_UserGroup and four columns at positions 1 to 4; USERGROUPID at 1 is the column
 * NCM_UserGroupMembers and NCM_UserGroupOption also name.
 */
package com.adventnet.ncm;

public final class NCM_USERGROUP {
	private NCM_USERGROUP(){
	}

	public static final String TABLE = "NCM_UserGroup";
	public static final String USERGROUPID = "USERGROUPID";
	public static final int USERGROUPID_IDX = 1;

	public static final String GROUPNAME = "GROUPNAME";
	public static final int GROUPNAME_IDX = 2;

	public static final String GROUPDESC = "GROUPDESC";
	public static final int GROUPDESC_IDX = 3;

	public static final String TIMESTAMP = "TIMESTAMP";
	public static final int TIMESTAMP_IDX = 4;

}

/*
 * Names table NCM_UserGroupOption and four columns at positions 1 to 4; USERGROUPID is at 2 here,
 * not at 1 as in NCM_UserGroup.
 */
package com.adventnet.ncm;

public final class NCM_USERGROUPOPTION {
	private NCM_USERGROUPOPTION(){
	}

	public static final String TABLE = "NCM_UserGroupOption";
	public static final String OPTIONID = "OPTIONID";
	public static final int OPTIONID_IDX = 1;

	public static final String USERGROUPID = "USERGROUPID";
	public static final int USERGROUPID_IDX = 2;

	public static final String CONFKEY = "CONFKEY";
	public static final int CONFKEY_IDX = 3;

	public static final String CONFVALUE = "CONFVALUE";
	public static final int CONFVALUE_IDX = 4;

}

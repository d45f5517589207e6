/*
 * Names table NCMUserConfigletGroupInfo and its two columns, LOGIN_ID at position 1 and
 * CONFIGLETGROUP_ID at position 2.
 */
package com.adventnet.ncm;

public final class NCMUSERCONFIGLETGROUPINFO {
	private NCMUSERCONFIGLETGROUPINFO(){
	}

	public static final String TABLE = "NCMUserConfigletGroupInfo";
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 1;

	public static final String CONFIGLETGROUP_ID = "CONFIGLETGROUP_ID";
	public static final int CONFIGLETGROUP_ID_IDX = 2;

}

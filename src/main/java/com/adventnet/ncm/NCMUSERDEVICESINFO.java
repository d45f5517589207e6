/*
 * Names table NCMUserDevicesInfo and its two columns, LOGIN_ID at position 1 and QUERY_ID at
 * position 2.
 */
package com.adventnet.ncm;

public final class NCMUSERDEVICESINFO {
	private NCMUSERDEVICESINFO(){
	}

	public static final String TABLE = "NCMUserDevicesInfo";
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 1;

	public static final String QUERY_ID = "QUERY_ID";
	public static final int QUERY_ID_IDX = 2;

}

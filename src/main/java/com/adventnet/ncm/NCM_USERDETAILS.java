/*
 * Names table NCM_UserDetails and its three columns: USERID at position 1, DEPT at 2 and LOCATION
 * at 3.
 */
package com.adventnet.ncm;

public final class NCM_USERDETAILS {
	private NCM_USERDETAILS(){
	}

	public static final String TABLE = "NCM_UserDetails";
	public static final String USERID = "USERID";
	public static final int USERID_IDX = 1;

	public static final String DEPT = "DEPT";
	public static final int DEPT_IDX = 2;

	public static final String LOCATION = "LOCATION";
	public static final int LOCATION_IDX = 3;

}

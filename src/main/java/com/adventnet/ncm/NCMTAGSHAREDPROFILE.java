/*
 * Gives the table name of NCMTagSharedProfile and its three column names: ASSOCIATED_ID at
 * position 1, TAG_ID at 2 and PROFILEID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGSHAREDPROFILE
{

	private NCMTAGSHAREDPROFILE(){}
	
	public static final String TABLE = "NCMTagSharedProfile";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String PROFILEID = "PROFILEID";
	public static final int PROFILEID_IDX = 3;
	
}

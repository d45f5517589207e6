/*
 * Gives the table name of NCMTagResource and its three column names: ASSOCIATED_ID at position 1,
 * TAG_ID at 2 and RESOURCEID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGRESOURCE
{

	private NCMTAGRESOURCE(){}
	
	public static final String TABLE = "NCMTagResource";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 3;
	
}

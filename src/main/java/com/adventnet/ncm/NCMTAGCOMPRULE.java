/*
 * Gives the table name of NCMTagCompRule and its three column names: ASSOCIATED_ID at position 1,
 * TAG_ID at 2 and COMPRULE_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGCOMPRULE
{

	private NCMTAGCOMPRULE(){}
	
	public static final String TABLE = "NCMTagCompRule";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String COMPRULE_ID = "COMPRULE_ID";
	public static final int COMPRULE_ID_IDX = 3;
	
}

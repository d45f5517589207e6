/*
 * Gives the table name of NCMTagConfiglet and its three column names: ASSOCIATED_ID at position 1,
 * TAG_ID at 2 and CONFIGLET_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGCONFIGLET
{

	private NCMTAGCONFIGLET(){}
	
	public static final String TABLE = "NCMTagConfiglet";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String CONFIGLET_ID = "CONFIGLET_ID";
	public static final int CONFIGLET_ID_IDX = 3;
	
}

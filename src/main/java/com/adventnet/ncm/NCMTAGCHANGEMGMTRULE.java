/*
 * Gives the table name of NCMTagChangeMgmtRule and its three column names: ASSOCIATED_ID at
 * position 1, TAG_ID at 2 and RULE_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGCHANGEMGMTRULE
{

	private NCMTAGCHANGEMGMTRULE(){}
	
	public static final String TABLE = "NCMTagChangeMgmtRule";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String RULE_ID = "RULE_ID";
	public static final int RULE_ID_IDX = 3;
	
}

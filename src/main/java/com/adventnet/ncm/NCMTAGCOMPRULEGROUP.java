/*
 * Gives the table name of NCMTagCompRuleGroup and its three column names: ASSOCIATED_ID at
 * position 1, TAG_ID at 2 and COMPRULEGROUP_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGCOMPRULEGROUP
{

	private NCMTAGCOMPRULEGROUP(){}
	
	public static final String TABLE = "NCMTagCompRuleGroup";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String COMPRULEGROUP_ID = "COMPRULEGROUP_ID";
	public static final int COMPRULEGROUP_ID_IDX = 3;
	
}

/*
 * Gives the table name of NCMTagCrRuleMapping and its three column names, MAPPING_ID at 1, RULEID
 * at 2 and TAG_ID at 3; here TAG_ID comes last, not second as in NCMTagConfiglet.
 */
package com.adventnet.ncm;

public final class NCMTAGCRRULEMAPPING
{

	private NCMTAGCRRULEMAPPING(){}
	
	public static final String TABLE = "NCMTagCrRuleMapping";

	
	public static final String MAPPING_ID = "MAPPING_ID";
	public static final int MAPPING_ID_IDX = 1;
	
	
	public static final String RULEID = "RULEID";
	public static final int RULEID_IDX = 2;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 3;
	
}

/*
 * Gives the table name of NCMTagCompliancePolicy and its three column names: ASSOCIATED_ID at
 * position 1, TAG_ID at 2 and COMPPOLICY_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGCOMPLIANCEPOLICY
{

	private NCMTAGCOMPLIANCEPOLICY(){}
	
	public static final String TABLE = "NCMTagCompliancePolicy";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
	public static final int COMPPOLICY_ID_IDX = 3;
	
}

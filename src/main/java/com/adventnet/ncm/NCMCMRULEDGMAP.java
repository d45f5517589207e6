/*
 * Names a three-column table relating RULE_ID to DEVICE_GROUP_ID, with ASSOCIATED_BY_ID at
 * position 3; the values are inlined into callers at compile time.
 */
package com.adventnet.ncm;

public final class NCMCMRULEDGMAP
{
    private NCMCMRULEDGMAP()
	{
	}

	public static final String TABLE="NCMCMRuleDGMap";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String DEVICE_GROUP_ID="DEVICE_GROUP_ID";
	public static final int DEVICE_GROUP_ID_IDX=2;

	public static final String ASSOCIATED_BY_ID="ASSOCIATED_BY_ID";
	public static final int ASSOCIATED_BY_ID_IDX=3;

}

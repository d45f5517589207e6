/*
 * Two column constants, RULE_ID at 1 and RESOURCEID at 2, plus the NCMCMRuleResourceMap table
 * name.
 */
package com.adventnet.ncm;

public final class NCMCMRULERESOURCEMAP
{
    private NCMCMRULERESOURCEMAP()
	{
	}

	public static final String TABLE="NCMCMRuleResourceMap";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=2;

}

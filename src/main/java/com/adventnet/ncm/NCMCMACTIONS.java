/*
 * Two-column link table constants: RULE_ID at position 1 and ACTION_ID at position 2.
 */
package com.adventnet.ncm;

public final class NCMCMACTIONS
{
    private NCMCMACTIONS()
	{
	}

	public static final String TABLE="NCMCMActions";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=2;

}

/*
 * Constants for a three-column table: the RULE_ID and ACTION_ID pair at 1 and 2, then
 * ROLLBACK_TYPE at 3.
 */
package com.adventnet.ncm;

public final class NCMCMROLLBACKACTIONINFO
{
    private NCMCMROLLBACKACTIONINFO()
	{
	}

	public static final String TABLE="NCMCMRollbackActionInfo";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=2;

	public static final String ROLLBACK_TYPE="ROLLBACK_TYPE";
	public static final int ROLLBACK_TYPE_IDX=3;

}

/*
 * Five column constants for the NCMCMTrapActionInfo table, indexed 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCMTRAPACTIONINFO
{
    private NCMCMTRAPACTIONINFO()
	{
	}

	public static final String TABLE="NCMCMTrapActionInfo";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=2;

	public static final String HOST_IP="HOST_IP";
	public static final int HOST_IP_IDX=3;

	public static final String PORT="PORT";
	public static final int PORT_IDX=4;

	/**
	 * COMMUNITY is the one column beyond the rule, action, host and port layout that
	 * NCMCMSENDSYSLOGACTIONINFO also uses.
	 */
	public static final String COMMUNITY="COMMUNITY";
	public static final int COMMUNITY_IDX=5;

}

/*
 * Names a four-column table keyed by RULE_ID and ACTION_ID, with HOST_IP and PORT at positions 3
 * and 4, the same layout NCMCMTRAPACTIONINFO starts with.
 */
package com.adventnet.ncm;

public final class NCMCMSENDSYSLOGACTIONINFO
{
    private NCMCMSENDSYSLOGACTIONINFO()
	{
	}

	public static final String TABLE="NCMCMSendSyslogActionInfo";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=2;

	public static final String HOST_IP="HOST_IP";
	public static final int HOST_IP_IDX=3;

	public static final String PORT="PORT";
	public static final int PORT_IDX=4;

}

/*
 * Holds the name of the table given by TABLE and five column names with positions 1 to 5 in
 * declaration order.
 */
package com.adventnet.ncm;

public final class NETSCREENFIREWALL {
	private NETSCREENFIREWALL(){
	}

	public static final String TABLE = "NetscreenFirewall";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;

	public static final String HARDWAREVERSION = "HARDWAREVERSION";
	public static final int HARDWAREVERSION_IDX = 2;

	public static final String SYSTEMMODE = "SYSTEMMODE";
	public static final int SYSTEMMODE_IDX = 3;

	/**
	 * The two status columns close the list at positions 4 and 5, after SYSTEMMODE at 3.
	 */
	public static final String DSTSTATUS = "DSTSTATUS";
	public static final int DSTSTATUS_IDX = 4;

	public static final String NTPSTATUS = "NTPSTATUS";
	public static final int NTPSTATUS_IDX = 5;

}

/*
 * Gives the table name of NCMSyslogTrackingState and its two column names, RESOURCEID at position
 * 1 and STATE at position 2.
 */
package com.adventnet.ncm;

public final class NCMSYSLOGTRACKINGSTATE
{

	private NCMSYSLOGTRACKINGSTATE(){}
	
	public static final String TABLE = "NCMSyslogTrackingState";

	
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	
	
	public static final String STATE = "STATE";
	public static final int STATE_IDX = 2;
	
}

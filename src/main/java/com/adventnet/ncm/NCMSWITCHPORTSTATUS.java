/*
 * Gives the table name of NCMSwitchPortStatus and its two column names, OPERATIONALSTATUS at
 * position 1 and IMAGEICON at position 2.
 */
package com.adventnet.ncm;

public final class NCMSWITCHPORTSTATUS
{

	private NCMSWITCHPORTSTATUS(){}
	
	public static final String TABLE = "NCMSwitchPortStatus";

	
	public static final String OPERATIONALSTATUS = "OPERATIONALSTATUS";
	public static final int OPERATIONALSTATUS_IDX = 1;
	
	
	public static final String IMAGEICON = "IMAGEICON";
	public static final int IMAGEICON_IDX = 2;
	
}

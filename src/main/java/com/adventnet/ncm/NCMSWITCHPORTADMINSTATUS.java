/*
 * Gives the table name of NCMSwitchPortAdminStatus and its two column names, ADMINSTATUS at
 * position 1 and IMAGEICON at position 2.
 */
package com.adventnet.ncm;

public final class NCMSWITCHPORTADMINSTATUS
{

	private NCMSWITCHPORTADMINSTATUS(){}
	
	public static final String TABLE = "NCMSwitchPortAdminStatus";

	
	public static final String ADMINSTATUS = "ADMINSTATUS";
	public static final int ADMINSTATUS_IDX = 1;
	
	
	public static final String IMAGEICON = "IMAGEICON";
	public static final int IMAGEICON_IDX = 2;
	
}

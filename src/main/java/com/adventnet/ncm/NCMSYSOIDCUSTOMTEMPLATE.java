/*
 * Gives the table name and three column names of NCMSysOIDCustomTemplate, with positions 1 to 3 in
 * declared order; the class holds only constants.
 */
package com.adventnet.ncm;

public final class NCMSYSOIDCUSTOMTEMPLATE
{

	/**
	 * Private, so no instance is ever created.
	 */
	private NCMSYSOIDCUSTOMTEMPLATE(){}
	
	public static final String TABLE = "NCMSysOIDCustomTemplate";

	
	public static final String NCMSYSOIDCUSTOMTEMPLATE_ID = "NCMSYSOIDCUSTOMTEMPLATE_ID";
	public static final int NCMSYSOIDCUSTOMTEMPLATE_ID_IDX = 1;
	
	
	public static final String DEVICECUSTOMTEMPLATE_ID = "DEVICECUSTOMTEMPLATE_ID";
	public static final int DEVICECUSTOMTEMPLATE_ID_IDX = 2;
	
	
	public static final String SYSOID = "SYSOID";
	public static final int SYSOID_IDX = 3;
	
}

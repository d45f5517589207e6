/*
 * Names the configuration automation table and its four columns, SCHEDULE_ID through
 * EXECUTION_STATUS, with indexes 1 to 4.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGAUTOMATION table
public final class NCMCONFIGAUTOMATION {
	/**
	 * Private constructor, so the class serves only as a holder of static constants.
	 */
	private NCMCONFIGAUTOMATION()
	{
	}

	public static final String TABLE = "NCMConfigAutomation";
	public static final String SCHEDULE_ID = "SCHEDULE_ID";
	public static final int SCHEDULE_ID_IDX = 1;
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 2;
	public static final String ANNOTATION = "ANNOTATION";
	public static final int ANNOTATION_IDX = 3;
	public static final String EXECUTION_STATUS = "EXECUTION_STATUS";
	public static final int EXECUTION_STATUS_IDX = 4;

}

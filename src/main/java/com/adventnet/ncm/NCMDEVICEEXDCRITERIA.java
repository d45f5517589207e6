/*
 * Names the NCMDeviceExdCriteria table and its three columns, pairing each column name string with
 * an int position from 1 to 3.
 */
package com.adventnet.ncm;

public final class NCMDEVICEEXDCRITERIA
{
	private NCMDEVICEEXDCRITERIA(){}
	public static final String TABLE = "NCMDeviceExdCriteria";
	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 1;
	public static final String CRITERIA_ID = "CRITERIA_ID";
	public static final int CRITERIA_ID_IDX = 2;
	public static final String IS_ENABLED = "IS_ENABLED";
	public static final int IS_ENABLED_IDX = 3;
}

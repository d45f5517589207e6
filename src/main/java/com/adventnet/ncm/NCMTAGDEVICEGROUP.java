/*
 * Gives the table name of NCMTagDeviceGroup and its three column names: ASSOCIATED_ID at position
 * 1, TAG_ID at 2 and DEVICE_GROUP_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGDEVICEGROUP
{

	private NCMTAGDEVICEGROUP(){}
	
	public static final String TABLE = "NCMTagDeviceGroup";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String DEVICE_GROUP_ID = "DEVICE_GROUP_ID";
	public static final int DEVICE_GROUP_ID_IDX = 3;
	
}

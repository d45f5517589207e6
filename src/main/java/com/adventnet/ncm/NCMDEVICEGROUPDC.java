/*
 * Names the NCMDeviceGroupDC table and its three columns: ACCOUNT_ID and VIEW_ID at positions 1
 * and 2, as in NCMCustomTimeDC, then DEVICE_GROUP_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMDEVICEGROUPDC
{
	private NCMDEVICEGROUPDC(){}
	public static final String TABLE = "NCMDeviceGroupDC";
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX = 1;
	public static final String VIEW_ID = "VIEW_ID";
	public static final int VIEW_ID_IDX = 2;
	public static final String DEVICE_GROUP_ID = "DEVICE_GROUP_ID";
	public static final int DEVICE_GROUP_ID_IDX = 3;
}

/*
 * Names the NCMDeviceGroup table and its nine columns as string constants, each paired with an int
 * position from 1 to 9 that follows declaration order.
 */
package com.adventnet.ncm;

public final class NCMDEVICEGROUP
{
	/**
	 * Private, to block instantiation.
	 */
	private NCMDEVICEGROUP(){}
	public static final String TABLE = "NCMDeviceGroup";
	/**
	 * DEVICE_GROUP_ID uses the same column name string as in NCMDeviceGroupDC, where it sits at
	 * position 3 instead of 1.
	 */
	public static final String DEVICE_GROUP_ID = "DEVICE_GROUP_ID";
	public static final int DEVICE_GROUP_ID_IDX = 1;
	public static final String DEVICE_GROUP_NAME = "DEVICE_GROUP_NAME";
	public static final int DEVICE_GROUP_NAME_IDX = 2;
	public static final String DEVICE_GROUP_TYPE = "DEVICE_GROUP_TYPE";
	public static final int DEVICE_GROUP_TYPE_IDX = 3;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 4;
	public static final String SELECTQUERYID = "SELECTQUERYID";
	public static final int SELECTQUERYID_IDX = 5;
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 6;
	public static final String GLOBAL_GROUP = "GLOBAL_GROUP";
	public static final int GLOBAL_GROUP_IDX = 7;
	public static final String DRAW_TYPE = "DRAW_TYPE";
	public static final int DRAW_TYPE_IDX = 8;
	public static final String IS_DIST = "IS_DIST";
	public static final int IS_DIST_IDX = 9;
}

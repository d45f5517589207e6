/*
 * Names table NCMUserDeviceGroupInfo and its three columns at positions 1 to 3 in declaration
 * order.
 */
package com.adventnet.ncm;

public final class NCMUSERDEVICEGROUPINFO {
	private NCMUSERDEVICEGROUPINFO(){
	}

	public static final String TABLE = "NCMUserDeviceGroupInfo";
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 1;

	public static final String DEVICE_GROUP_ID = "DEVICE_GROUP_ID";
	public static final int DEVICE_GROUP_ID_IDX = 2;

	/**
	 * Differs from DEVICE_GROUP_ID only by a trailing S, and sits at position 3, not 2.
	 */
	public static final String DEVICE_GROUP_IDS = "DEVICE_GROUP_IDS";
	public static final int DEVICE_GROUP_IDS_IDX = 3;

}

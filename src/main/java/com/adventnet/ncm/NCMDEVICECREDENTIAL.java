/*
 * Names the NCMDeviceCredential table and its three columns, pairing each column name string with
 * an int position from 1 to 3 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMDEVICECREDENTIAL
{
	private NCMDEVICECREDENTIAL(){}
	public static final String TABLE = "NCMDeviceCredential";
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 1;
	public static final String PROTOCOLID = "PROTOCOLID";
	public static final int PROTOCOLID_IDX = 2;
	public static final String CREDENTIALGROUPID = "CREDENTIALGROUPID";
	public static final int CREDENTIALGROUPID_IDX = 3;
}

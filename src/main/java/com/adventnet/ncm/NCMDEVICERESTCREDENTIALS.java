/*
 * Names the NCMDeviceRESTCredentials table and its four columns, each column name string paired
 * with an int position from 1 to 4 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMDEVICERESTCREDENTIALS
{
	private NCMDEVICERESTCREDENTIALS(){}
	public static final String TABLE = "NCMDeviceRESTCredentials";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	public static final String PARAM_NAME = "PARAM_NAME";
	public static final int PARAM_NAME_IDX = 2;
	public static final String PARAM_VALUE = "PARAM_VALUE";
	public static final int PARAM_VALUE_IDX = 3;
	public static final String IS_PASSWORD = "IS_PASSWORD";
	public static final int IS_PASSWORD_IDX = 4;
}

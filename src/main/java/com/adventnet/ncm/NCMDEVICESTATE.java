/*
 * Names the NCMDeviceState table and its two columns, RESOURCEID at position 1 and STATE at 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICESTATE
{
	private NCMDEVICESTATE(){}
	public static final String TABLE = "NCMDeviceState";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	public static final String STATE = "STATE";
	public static final int STATE_IDX = 2;
}

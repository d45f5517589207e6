/*
 * Names the NCMDevicePersonality table and its two columns, DEVICETEMPLATEID at position 1 and
 * PERSONALITYID at 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICEPERSONALITY
{
	private NCMDEVICEPERSONALITY(){}
	public static final String TABLE = "NCMDevicePersonality";
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 1;
	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 2;
}

/*
 * Names the NCMDeviceCriteria table and its two columns, DEVICEPROTOCOLID at position 1 and
 * COMMANDMAPID at 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICECRITERIA
{
	private NCMDEVICECRITERIA(){}
	public static final String TABLE = "NCMDeviceCriteria";
	public static final String DEVICEPROTOCOLID = "DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX = 1;
	public static final String COMMANDMAPID = "COMMANDMAPID";
	public static final int COMMANDMAPID_IDX = 2;
}

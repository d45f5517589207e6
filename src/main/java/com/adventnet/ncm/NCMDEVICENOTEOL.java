/*
 * Names the NCMDeviceNotEOL table and its two columns, RESOURCEID at position 1 and
 * EOLOPERATIONSTATUS at 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICENOTEOL
{
	private NCMDEVICENOTEOL(){}
	public static final String TABLE = "NCMDeviceNotEOL";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	public static final String EOLOPERATIONSTATUS = "EOLOPERATIONSTATUS";
	public static final int EOLOPERATIONSTATUS_IDX = 2;
}

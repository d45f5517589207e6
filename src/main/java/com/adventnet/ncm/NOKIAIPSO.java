/*
 * Names the table in TABLE and its three columns, RESOURCEID at position 1, then BIOS_VENDOR at 2
 * and BIOS_VERSION at 3.
 */
package com.adventnet.ncm;

public final class NOKIAIPSO {
	private NOKIAIPSO(){
	}

	public static final String TABLE = "NokiaIPSO";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;

	public static final String BIOS_VENDOR = "BIOS_VENDOR";
	public static final int BIOS_VENDOR_IDX = 2;

	public static final String BIOS_VERSION = "BIOS_VERSION";
	public static final int BIOS_VERSION_IDX = 3;

}

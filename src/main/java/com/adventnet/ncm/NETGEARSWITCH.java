/*
 * Names the table in TABLE and its two columns, RESOURCEID at position 1 and BOOTCODE_VERSION at
 * 2.
 */
package com.adventnet.ncm;

public final class NETGEARSWITCH {
	private NETGEARSWITCH(){
	}

	public static final String TABLE = "NetgearSwitch";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;

	public static final String BOOTCODE_VERSION = "BOOTCODE_VERSION";
	public static final int BOOTCODE_VERSION_IDX = 2;

}

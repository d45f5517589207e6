/*
 * Names the table in TABLE and its three columns: RESOURCEID at position 1, NO_OF_MAC at 2 and
 * START_MAC at 3.
 */
package com.adventnet.ncm;

public final class NETSD3800 {
	private NETSD3800(){
	}

	public static final String TABLE = "NetSD3800";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;

	public static final String NO_OF_MAC = "NO_OF_MAC";
	public static final int NO_OF_MAC_IDX = 2;

	public static final String START_MAC = "START_MAC";
	public static final int START_MAC_IDX = 3;

}

/*
 * Names the table in TABLE, spelled like the class, with RESOURCEID at position 1 and
 * BOOTSTRAP_VER at 2.
 */
package com.adventnet.ncm;

public final class NECIX2025 {
	private NECIX2025(){
	}

	public static final String TABLE = "NECIX2025";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;

	public static final String BOOTSTRAP_VER = "BOOTSTRAP_VER";
	public static final int BOOTSTRAP_VER_IDX = 2;

}

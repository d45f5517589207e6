/*
 * Names table NCMVendorMIB and its four columns at positions 1 to 4 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMVENDORMIB {
	private NCMVENDORMIB(){
	}

	public static final String TABLE = "NCMVendorMIB";
	public static final String VENDORID = "VENDORID";
	public static final int VENDORID_IDX = 1;

	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 2;

	public static final String SEQUENCEID = "SEQUENCEID";
	public static final int SEQUENCEID_IDX = 3;

	/**
	 * MIBID is last at position 4, after the VENDORID, PERSONALITYID and SEQUENCEID columns.
	 */
	public static final String MIBID = "MIBID";
	public static final int MIBID_IDX = 4;

}

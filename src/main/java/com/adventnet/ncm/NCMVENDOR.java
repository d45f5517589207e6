/*
 * Holds table name NCMVendor and three column names at positions 1 to 3; VENDORID is the column
 * the other vendor tables here also name.
 */
package com.adventnet.ncm;

public final class NCMVENDOR {
	private NCMVENDOR(){
	}

	public static final String TABLE = "NCMVendor";
	public static final String VENDORID = "VENDORID";
	public static final int VENDORID_IDX = 1;

	public static final String VENDORNAME = "VENDORNAME";
	public static final int VENDORNAME_IDX = 2;

	public static final String DISPLAYNAME = "DISPLAYNAME";
	public static final int DISPLAYNAME_IDX = 3;

}

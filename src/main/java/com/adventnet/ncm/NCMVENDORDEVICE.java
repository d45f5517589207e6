/*
 * Names table NCMVendorDevice and its two columns; VENDORID sits at position 2 here, while in
 * NCMVendor it is at 1.
 */
package com.adventnet.ncm;

public final class NCMVENDORDEVICE {
	private NCMVENDORDEVICE(){
	}

	public static final String TABLE = "NCMVendorDevice";
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 1;

	public static final String VENDORID = "VENDORID";
	public static final int VENDORID_IDX = 2;

}

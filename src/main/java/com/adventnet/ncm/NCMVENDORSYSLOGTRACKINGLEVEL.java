/*
 * Names table NCMVendorSyslogTrackingLevel and its four columns at positions 1 to 4 in declaration
 * order.
 */
package com.adventnet.ncm;

public final class NCMVENDORSYSLOGTRACKINGLEVEL {
	private NCMVENDORSYSLOGTRACKINGLEVEL(){
	}

	public static final String TABLE = "NCMVendorSyslogTrackingLevel";
	public static final String VENDORID = "VENDORID";
	public static final int VENDORID_IDX = 1;

	public static final String LOGGING_LEVEL = "LOGGING_LEVEL";
	public static final int LOGGING_LEVEL_IDX = 2;

	/**
	 * A separate column from LOGGING_LEVEL, holding position 3 against that column's 2.
	 */
	public static final String LOGGING_LEVEL_NUMBER = "LOGGING_LEVEL_NUMBER";
	public static final int LOGGING_LEVEL_NUMBER_IDX = 3;

	public static final String SEQUENCEID = "SEQUENCEID";
	public static final int SEQUENCEID_IDX = 4;

}

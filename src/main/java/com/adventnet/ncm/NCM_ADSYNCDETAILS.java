/*
 * Names table NCM_ADSyncDetails and its six columns with positions 1 to 6 in declaration order.
 */
package com.adventnet.ncm;

public final class NCM_ADSYNCDETAILS {
	private NCM_ADSYNCDETAILS(){
	}

	public static final String TABLE = "NCM_ADSyncDetails";
	public static final String DOMAIN_ID = "DOMAIN_ID";
	public static final int DOMAIN_ID_IDX = 1;

	public static final String USERIMPORTTYPE = "USERIMPORTTYPE";
	public static final int USERIMPORTTYPE_IDX = 2;

	/**
	 * DAYS, HOURS and MINS take consecutive positions 3, 4 and 5, between USERIMPORTTYPE at 2 and
	 * USERID at 6.
	 */
	public static final String DAYS = "DAYS";
	public static final int DAYS_IDX = 3;

	public static final String HOURS = "HOURS";
	public static final int HOURS_IDX = 4;

	public static final String MINS = "MINS";
	public static final int MINS_IDX = 5;

	public static final String USERID = "USERID";
	public static final int USERID_IDX = 6;

}

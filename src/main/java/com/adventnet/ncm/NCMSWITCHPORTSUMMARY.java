/*
 * Gives the table name and nine column names of NCMSwitchPortSummary, with positions 1 to 9 in
 * declared order; the class has constants only and no behaviour.
 */
package com.adventnet.ncm;

public final class NCMSWITCHPORTSUMMARY
{

	/**
	 * Private, so this holder class cannot be instantiated.
	 */
	private NCMSWITCHPORTSUMMARY(){}
	
	public static final String TABLE = "NCMSwitchPortSummary";

	
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	
	
	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 2;
	
	
	public static final String LASTSCANTIME = "LASTSCANTIME";
	public static final int LASTSCANTIME_IDX = 3;
	
	
	public static final String LASTSUCCESSSCAN = "LASTSUCCESSSCAN";
	public static final int LASTSUCCESSSCAN_IDX = 4;
	
	
	/**
	 * USEDPORT through TOTALPORTCOUNT hold consecutive positions 5 to 8; the indexes are literals,
	 * so adding a column in between means renumbering the later ones by hand.
	 */
	public static final String USEDPORT = "USEDPORT";
	public static final int USEDPORT_IDX = 5;
	
	
	public static final String AVAILABLEPORT = "AVAILABLEPORT";
	public static final int AVAILABLEPORT_IDX = 6;
	
	
	public static final String TRANSIENTPORT = "TRANSIENTPORT";
	public static final int TRANSIENTPORT_IDX = 7;
	
	
	public static final String TOTALPORTCOUNT = "TOTALPORTCOUNT";
	public static final int TOTALPORTCOUNT_IDX = 8;
	
	
	public static final String VLANCOUNT = "VLANCOUNT";
	public static final int VLANCOUNT_IDX = 9;
	
}

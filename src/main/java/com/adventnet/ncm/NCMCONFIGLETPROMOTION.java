/*
 * Names the configlet promotion table and its three columns, PROMOTED_ID, TEMPLATE_ID and
 * DEVICETEMPLATEID, with indexes 1 to 3 in that order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGLETPROMOTION table
public final class NCMCONFIGLETPROMOTION {
	private NCMCONFIGLETPROMOTION()
	{
	}

	public static final String TABLE = "NCMConfigletPromotion";
	public static final String PROMOTED_ID = "PROMOTED_ID";
	public static final int PROMOTED_ID_IDX = 1;
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final int TEMPLATE_ID_IDX = 2;
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 3;

}

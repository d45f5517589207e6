/*
 * Names the NCMDeviceQueryFilters table and its two columns, FILTER_ID at position 1 and QUERYID
 * at 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICEQUERYFILTERS
{
	private NCMDEVICEQUERYFILTERS(){}
	public static final String TABLE = "NCMDeviceQueryFilters";
	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 1;
	public static final String QUERYID = "QUERYID";
	public static final int QUERYID_IDX = 2;
}

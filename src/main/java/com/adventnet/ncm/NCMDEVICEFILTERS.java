/*
 * Names the NCMDeviceFilters table and its four columns with int positions 1 to 4; the FILTER_ID
 * name recurs in the criteria and query filter tables.
 */
package com.adventnet.ncm;

public final class NCMDEVICEFILTERS
{
	private NCMDEVICEFILTERS(){}
	public static final String TABLE = "NCMDeviceFilters";
	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 1;
	public static final String NAME = "NAME";
	public static final int NAME_IDX = 2;
	public static final String FILTER_TYPE = "FILTER_TYPE";
	public static final int FILTER_TYPE_IDX = 3;
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 4;
}

/*
 * Holds a table name and three column keys indexed 1 to 3.
 */
package com.adventnet.ncm;

public final class AVAYAMEDIAGATEWAY
{
    private AVAYAMEDIAGATEWAY(){}
    public static final String TABLE	= "AvayaMediaGateway";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	/**
	 * Unlike the field names, these two key strings are mixed case, so lookups by string must
	 * match HW_Vintage and HW_Suffix exactly.
	 */
	public static final String HW_VINTAGE	= "HW_Vintage";
	public static final int HW_VINTAGE_IDX	= 2;

	public static final String HW_SUFFIX	= "HW_Suffix";
	public static final int HW_SUFFIX_IDX	= 3;

}

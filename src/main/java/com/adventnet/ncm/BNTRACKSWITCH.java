/*
 * Holds a table name and three column keys, RESOURCEID, HW_PARTNO and SW_VERSION, whose ints give
 * positions 1 through 3.
 */
package com.adventnet.ncm;

public final class BNTRACKSWITCH
{
    private BNTRACKSWITCH(){}
    public static final String TABLE	= "BNTRackSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String HW_PARTNO	= "HW_PARTNO";
	public static final int HW_PARTNO_IDX	= 2;

	public static final String SW_VERSION	= "SW_VERSION";
	public static final int SW_VERSION_IDX	= 3;

}

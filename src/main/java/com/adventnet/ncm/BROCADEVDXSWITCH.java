/*
 * Holds a table name and three column keys, RESOURCEID, HW_REV and PART_NUM, indexed 1 to 3 in the
 * order declared.
 */
package com.adventnet.ncm;

public final class BROCADEVDXSWITCH
{
    private BROCADEVDXSWITCH(){}
    public static final String TABLE	= "BrocadeVDXSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String HW_REV	= "HW_REV";
	public static final int HW_REV_IDX	= 2;

	public static final String PART_NUM	= "PART_NUM";
	public static final int PART_NUM_IDX	= 3;

}

/*
 * Holds a table name and three column keys, RESOURCEID, BOOT_PROM and PART_NO, whose indexes 1 to
 * 3 follow declaration order.
 */
package com.adventnet.ncm;

public final class BROCADESWITCH
{
    private BROCADESWITCH(){}
    public static final String TABLE	= "BrocadeSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String BOOT_PROM	= "BOOT_PROM";
	public static final int BOOT_PROM_IDX	= 2;

	public static final String PART_NO	= "PART_NO";
	public static final int PART_NO_IDX	= 3;

}

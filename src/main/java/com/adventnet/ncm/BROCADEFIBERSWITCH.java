/*
 * Holds a table name and five column keys with 1-based indexes; KERNEL, BOOT_PROM, PART_NUM and
 * ID_NUM follow RESOURCEID at 2 through 5.
 */
package com.adventnet.ncm;

public final class BROCADEFIBERSWITCH
{
    private BROCADEFIBERSWITCH(){}
    public static final String TABLE	= "BrocadeFiberSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String KERNEL	= "KERNEL";
	public static final int KERNEL_IDX	= 2;

	public static final String BOOT_PROM	= "BOOT_PROM";
	public static final int BOOT_PROM_IDX	= 3;

	/**
	 * This table uses PART_NUM, not PART_NO, as its key string.
	 */
	public static final String PART_NUM	= "PART_NUM";
	public static final int PART_NUM_IDX	= 4;

	public static final String ID_NUM	= "ID_NUM";
	public static final int ID_NUM_IDX	= 5;

}

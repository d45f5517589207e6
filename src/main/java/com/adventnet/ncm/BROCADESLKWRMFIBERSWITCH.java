/*
 * Declares a table name and five column keys, RESOURCEID, KERNEL, BOOT_PROM, PART_NUM and ID_NUM,
 * at indexes 1 to 5; another fiber switch table uses the same set and order with a different TABLE
 * string.
 */
package com.adventnet.ncm;

public final class BROCADESLKWRMFIBERSWITCH
{
    private BROCADESLKWRMFIBERSWITCH(){}
    public static final String TABLE	= "BrocadeSLKWRMFiberSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String KERNEL	= "KERNEL";
	public static final int KERNEL_IDX	= 2;

	public static final String BOOT_PROM	= "BOOT_PROM";
	public static final int BOOT_PROM_IDX	= 3;

	public static final String PART_NUM	= "PART_NUM";
	public static final int PART_NUM_IDX	= 4;

	public static final String ID_NUM	= "ID_NUM";
	public static final int ID_NUM_IDX	= 5;

}

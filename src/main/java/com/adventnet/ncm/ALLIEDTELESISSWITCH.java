/*
 * Holds a table name and four column keys, RESOURCEID, DRAM_SIZE, FLASH_SIZE and BOOT_IMAGE, whose
 * ints give positions 1 through 4 in that order.
 */
package com.adventnet.ncm;

public final class ALLIEDTELESISSWITCH
{
    private ALLIEDTELESISSWITCH(){}
    public static final String TABLE	= "AlliedTelesisSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String DRAM_SIZE	= "DRAM_SIZE";
	public static final int DRAM_SIZE_IDX	= 2;

	public static final String FLASH_SIZE	= "FLASH_SIZE";
	public static final int FLASH_SIZE_IDX	= 3;

	public static final String BOOT_IMAGE	= "BOOT_IMAGE";
	public static final int BOOT_IMAGE_IDX	= 4;

}

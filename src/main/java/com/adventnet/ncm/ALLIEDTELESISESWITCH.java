/*
 * Declares a table name and four column keys with 1-based indexes, from RESOURCEID at 1 to
 * BOOTLOADER_VERSION at 4, with memory listed before flash.
 */
package com.adventnet.ncm;

public final class ALLIEDTELESISESWITCH
{
    private ALLIEDTELESISESWITCH(){}
    public static final String TABLE	= "AlliedTelesisESwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String MEMORY_SIZE	= "MEMORY_SIZE";
	public static final int MEMORY_SIZE_IDX	= 2;

	public static final String FLASH_SIZE	= "FLASH_SIZE";
	public static final int FLASH_SIZE_IDX	= 3;

	public static final String BOOTLOADER_VERSION	= "BOOTLOADER_VERSION";
	public static final int BOOTLOADER_VERSION_IDX	= 4;

}

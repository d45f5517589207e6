/*
 * Holds the string keys for a table with nine columns and their 1-based indexes, ordered as
 * declared from RESOURCEID at 1 to MEMORY at 9.
 */
package com.adventnet.ncm;

public final class ALLIEDTELESISGS900MSWITCH
{
    private ALLIEDTELESISGS900MSWITCH(){}
    public static final String TABLE	= "AlliedTelesisGS900MSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String RELEASE_VERSION	= "RELEASE_VERSION";
	public static final int RELEASE_VERSION_IDX	= 2;

	public static final String RELEASE_BUILD	= "RELEASE_BUILD";
	public static final int RELEASE_BUILD_IDX	= 3;

	public static final String FLASH_PROM	= "FLASH_PROM";
	public static final int FLASH_PROM_IDX	= 4;

	public static final String RAM	= "RAM";
	public static final int RAM_IDX	= 5;

	public static final String SW_CHIP	= "SW_CHIP";
	public static final int SW_CHIP_IDX	= 6;

	public static final String UART	= "UART";
	public static final int UART_IDX	= 7;

	/**
	 * FLASH and MEMORY at 8 and 9 are separate keys from FLASH_PROM and RAM at 4 and 5; each
	 * string is distinct, so no two constants name the same column.
	 */
	public static final String FLASH	= "FLASH";
	public static final int FLASH_IDX	= 8;

	public static final String MEMORY	= "MEMORY";
	public static final int MEMORY_IDX	= 9;

}

/*
 * Declares a table name and seven column keys, each paired with a 1-based index in the order the
 * columns appear, from RESOURCEID at 1 to PROCESSOR at 7.
 */
package com.adventnet.ncm;

public final class BROCADEFASTIRONSWITCH
{
    private BROCADEFASTIRONSWITCH(){}
    public static final String TABLE	= "BrocadeFastIronSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String SW_VERSION	= "SW_VERSION";
	public static final int SW_VERSION_IDX	= 2;

	public static final String POWER	= "POWER";
	public static final int POWER_IDX	= 3;

	/**
	 * BOOT_FLASH and CODE_FLASH are distinct keys at 4 and 5.
	 */
	public static final String BOOT_FLASH	= "BOOT_FLASH";
	public static final int BOOT_FLASH_IDX	= 4;

	public static final String CODE_FLASH	= "CODE_FLASH";
	public static final int CODE_FLASH_IDX	= 5;

	public static final String DRAM	= "DRAM";
	public static final int DRAM_IDX	= 6;

	public static final String PROCESSOR	= "PROCESSOR";
	public static final int PROCESSOR_IDX	= 7;

}

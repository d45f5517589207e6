/*
 * Declares a table name and eight column keys, each with a 1-based index that follows declaration
 * order, from RESOURCEID at 1 to BOOTROM_VERSION at 8.
 */
package com.adventnet.ncm;

public final class CANOGAPERKINS
{
    /**
     * The private constructor stops instantiation, leaving only the static constants.
     */
    private CANOGAPERKINS(){}
    public static final String TABLE	= "CanogaPerkins";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CHASSISTYPE	= "CHASSISTYPE";
	public static final int CHASSISTYPE_IDX	= 2;

	public static final String HARDWARE_TYPE	= "HARDWARE_TYPE";
	public static final int HARDWARE_TYPE_IDX	= 3;

	public static final String HARDWARE_VERSION	= "HARDWARE_VERSION";
	public static final int HARDWARE_VERSION_IDX	= 4;

	/**
	 * SDRAM_SIZE at 5 and FLASH_SIZE at 6 use underscore-separated key strings.
	 */
	public static final String SDRAM_SIZE	= "SDRAM_SIZE";
	public static final int SDRAM_SIZE_IDX	= 5;

	public static final String FLASH_SIZE	= "FLASH_SIZE";
	public static final int FLASH_SIZE_IDX	= 6;

	public static final String EPLD_VERSION	= "EPLD_VERSION";
	public static final int EPLD_VERSION_IDX	= 7;

	public static final String BOOTROM_VERSION	= "BOOTROM_VERSION";
	public static final int BOOTROM_VERSION_IDX	= 8;

}

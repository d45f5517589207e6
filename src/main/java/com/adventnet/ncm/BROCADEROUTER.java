package com.adventnet.ncm;

/**
 * Column constants for the BrocadeRouter table: RESOURCEID, BOOT_PROM and PART_NO, indexed from 1.
 */
public final class BROCADEROUTER
{
    private BROCADEROUTER(){}
    public static final String TABLE	= "BrocadeRouter";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String BOOT_PROM	= "BOOT_PROM";
	public static final int BOOT_PROM_IDX	= 2;

	public static final String PART_NO	= "PART_NO";
	public static final int PART_NO_IDX	= 3;

}

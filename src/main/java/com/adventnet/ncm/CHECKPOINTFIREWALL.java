/*
 * Declares a table name and five column keys, each with an int giving its 1-based position, from
 * RESOURCEID at 1 to BOOTCODE_VERSION at 5.
 */
package com.adventnet.ncm;

public final class CHECKPOINTFIREWALL
{
    private CHECKPOINTFIREWALL(){}
    public static final String TABLE	= "CheckPointFirewall";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	/**
	 * HARDWARE_VERSION comes before HARDWARE_TYPE here, at 2 and 3.
	 */
	public static final String HARDWARE_VERSION	= "HARDWARE_VERSION";
	public static final int HARDWARE_VERSION_IDX	= 2;

	public static final String HARDWARE_TYPE	= "HARDWARE_TYPE";
	public static final int HARDWARE_TYPE_IDX	= 3;

	public static final String MEMORY_SIZE	= "MEMORY_SIZE";
	public static final int MEMORY_SIZE_IDX	= 4;

	public static final String BOOTCODE_VERSION	= "BOOTCODE_VERSION";
	public static final int BOOTCODE_VERSION_IDX	= 5;

}

/*
 * Declares a table name and five column keys, RESOURCEID through BOOTROMVERSION, whose int
 * companions give 1-based positions.
 */
package com.adventnet.ncm;

public final class ALCATELSWITCH
{
    private ALCATELSWITCH(){}
    public static final String TABLE	= "AlcatelSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CPUTYPE	= "CPUTYPE";
	public static final int CPUTYPE_IDX	= 2;

	public static final String FLASHSIZE	= "FLASHSIZE";
	public static final int FLASHSIZE_IDX	= 3;

	/**
	 * Index 4 places RAMSIZE after FLASHSIZE, so code reading by position depends on this order.
	 */
	public static final String RAMSIZE	= "RAMSIZE";
	public static final int RAMSIZE_IDX	= 4;

	public static final String BOOTROMVERSION	= "BOOTROMVERSION";
	public static final int BOOTROMVERSION_IDX	= 5;

}

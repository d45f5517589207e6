/*
 * Names a table and its five columns as string constants, each with a 1-based index that follows
 * declaration order.
 */
package com.adventnet.ncm;

public final class ADTRANLANSWITCH
{
    private ADTRANLANSWITCH(){}
    public static final String TABLE	= "AdtranLANSwitch";

	/**
	 * RESOURCEID holds index 1 here, as it does in each sibling table that carries it.
	 */
	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String BOOTROMVERSION	= "BOOTROMVERSION";
	public static final int BOOTROMVERSION_IDX	= 2;

	public static final String PARTNUMBER	= "PARTNUMBER";
	public static final int PARTNUMBER_IDX	= 3;

	public static final String FLASHSIZE	= "FLASHSIZE";
	public static final int FLASHSIZE_IDX	= 4;

	public static final String DRAMSIZE	= "DRAMSIZE";
	public static final int DRAMSIZE_IDX	= 5;

}

/*
 * Repeats the same three column keys and indexes as the non-5400 table, differing only in the
 * TABLE string it names.
 */
package com.adventnet.ncm;

public final class ALAXALASWITCH5400
{
    private ALAXALASWITCH5400(){}
    public static final String TABLE	= "AlaxalaSwitch5400";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CPU	= "CPU";
	public static final int CPU_IDX	= 2;

	public static final String MEMORYSIZE	= "MEMORYSIZE";
	public static final int MEMORYSIZE_IDX	= 3;

}

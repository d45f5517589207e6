/*
 * Holds a table name and three column keys, RESOURCEID, CPU and MEMORYSIZE, indexed 1 to 3 in
 * declaration order.
 */
package com.adventnet.ncm;

public final class ALAXALASWITCH
{
    private ALAXALASWITCH(){}
    public static final String TABLE	= "AlaxalaSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CPU	= "CPU";
	public static final int CPU_IDX	= 2;

	public static final String MEMORYSIZE	= "MEMORYSIZE";
	public static final int MEMORYSIZE_IDX	= 3;

}

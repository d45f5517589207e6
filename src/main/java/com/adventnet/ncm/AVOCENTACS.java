/*
 * Holds a table name and three column keys, RESOURCEID, CPU and CPU_REV, whose indexes run 1 to 3
 * in that order.
 */
package com.adventnet.ncm;

public final class AVOCENTACS
{
    private AVOCENTACS(){}
    public static final String TABLE	= "AvocentACS";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CPU	= "CPU";
	public static final int CPU_IDX	= 2;

	public static final String CPU_REV	= "CPU_REV";
	public static final int CPU_REV_IDX	= 3;

}

/*
 * Holds a table name and two column keys, RESOURCEID at index 1 and CPBOOT at 2.
 */
package com.adventnet.ncm;

public final class ARUBACONTROLLER
{
    private ARUBACONTROLLER(){}
    public static final String TABLE	= "ArubaController";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CPBOOT	= "CPBOOT";
	public static final int CPBOOT_IDX	= 2;

}

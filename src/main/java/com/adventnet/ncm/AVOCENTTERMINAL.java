/*
 * Holds a table name and two column keys, RESOURCEID at index 1 and GCC_VERSION at 2.
 */
package com.adventnet.ncm;

public final class AVOCENTTERMINAL
{
    private AVOCENTTERMINAL(){}
    public static final String TABLE	= "AvocentTerminal";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String GCC_VERSION	= "GCC_VERSION";
	public static final int GCC_VERSION_IDX	= 2;

}

/*
 * Holds a table name and two column keys, RESOURCEID at index 1 and MAC_ADDRESS at index 2.
 */
package com.adventnet.ncm;

public final class ALLIEDTELESISAT8000S
{
    private ALLIEDTELESISAT8000S(){}
    public static final String TABLE	= "AlliedTelesisAT8000S";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String MAC_ADDRESS	= "MAC_ADDRESS";
	public static final int MAC_ADDRESS_IDX	= 2;

}

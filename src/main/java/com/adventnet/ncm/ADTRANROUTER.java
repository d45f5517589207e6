/*
 * Holds a table name plus two column keys, RESOURCEID at index 1 and PART_NO at 2.
 */
package com.adventnet.ncm;

public final class ADTRANROUTER
{
    private ADTRANROUTER(){}
    public static final String TABLE	= "AdtranRouter";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String PART_NO	= "PART_NO";
	public static final int PART_NO_IDX	= 2;

}

/*
 * Holds a table name whose string matches the class name, plus RESOURCEID at index 1 and
 * RELEASE_VER at 2.
 */
package com.adventnet.ncm;

public final class ADVAFSP
{
    private ADVAFSP(){}
    public static final String TABLE	= "ADVAFSP";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String RELEASE_VER	= "RELEASE_VER";
	public static final int RELEASE_VER_IDX	= 2;

}

/*
 * Holds a table name and a single column key, RESOURCEID, at index 1.
 */
package com.adventnet.ncm;

public final class BLUECOATPROXYSG
{
    private BLUECOATPROXYSG(){}
    public static final String TABLE	= "BlueCoatProxySG";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

}

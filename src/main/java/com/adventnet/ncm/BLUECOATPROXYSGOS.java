/*
 * Holds a table name and three column keys, RESOURCEID, MACHINE_ID and RELEASE_ID, indexed 1 to 3
 * in declaration order.
 */
package com.adventnet.ncm;

public final class BLUECOATPROXYSGOS
{
    private BLUECOATPROXYSGOS(){}
    public static final String TABLE	= "BlueCoatProxySGOS";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String MACHINE_ID	= "MACHINE_ID";
	public static final int MACHINE_ID_IDX	= 2;

	public static final String RELEASE_ID	= "RELEASE_ID";
	public static final int RELEASE_ID_IDX	= 3;

}

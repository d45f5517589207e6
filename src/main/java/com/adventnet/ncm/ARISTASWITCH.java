/*
 * Declares a table name and four column keys with indexes 1 to 4; each string value equals its
 * constant's name, so key and field read the same.
 */
package com.adventnet.ncm;

public final class ARISTASWITCH
{
    private ARISTASWITCH(){}
    public static final String TABLE	= "AristaSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String HW_VERSION	= "HW_VERSION";
	public static final int HW_VERSION_IDX	= 2;

	public static final String BUILD_VERSION	= "BUILD_VERSION";
	public static final int BUILD_VERSION_IDX	= 3;

	public static final String ARCHITECTURE	= "ARCHITECTURE";
	public static final int ARCHITECTURE_IDX	= 4;

}

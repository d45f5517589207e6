/*
 * Holds a table name and three column keys whose indexes run 1 to 3; here MEMORY_SIZE comes before
 * FLASH_SIZE, and both keys use underscores.
 */
package com.adventnet.ncm;

public final class ALLIEDCENTERCOMSWITCH
{
    private ALLIEDCENTERCOMSWITCH(){}
    public static final String TABLE	= "AlliedCenterComSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String MEMORY_SIZE	= "MEMORY_SIZE";
	public static final int MEMORY_SIZE_IDX	= 2;

	public static final String FLASH_SIZE	= "FLASH_SIZE";
	public static final int FLASH_SIZE_IDX	= 3;

}

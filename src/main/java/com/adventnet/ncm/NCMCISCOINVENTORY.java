/*
 * Names a seven-column inventory table with INVENTORY_ID at position 1 and RESOURCEID at position
 * 2.
 */
package com.adventnet.ncm;

public final class NCMCISCOINVENTORY
{
    private NCMCISCOINVENTORY()
	{
	}

	public static final String TABLE="NCMCiscoInventory";

	/* column constants */
	public static final String INVENTORY_ID="INVENTORY_ID";
	public static final int INVENTORY_ID_IDX=1;

	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=2;

	public static final String NAME="NAME";
	public static final int NAME_IDX=3;

	/**
	 * DESCR, PID, VID and SN follow NAME at positions 4 to 7; their strings equal the field names.
	 */
	public static final String DESCR="DESCR";
	public static final int DESCR_IDX=4;

	public static final String PID="PID";
	public static final int PID_IDX=5;

	public static final String VID="VID";
	public static final int VID_IDX=6;

	public static final String SN="SN";
	public static final int SN_IDX=7;

}

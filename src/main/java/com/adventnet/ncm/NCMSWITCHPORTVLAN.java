/*
 * Gives the table name and four column names of NCMSwitchPortVlan, with positions 1 to 4 in
 * declared order; the class holds only constants.
 */
package com.adventnet.ncm;

public final class NCMSWITCHPORTVLAN
{

	/**
	 * Prevents instances, so the static fields are used directly.
	 */
	private NCMSWITCHPORTVLAN(){}
	
	public static final String TABLE = "NCMSwitchPortVlan";

	
	public static final String VLANID = "VLANID";
	public static final int VLANID_IDX = 1;
	
	
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 2;
	
	
	public static final String IFINDEX = "IFINDEX";
	public static final int IFINDEX_IDX = 3;
	
	
	public static final String VLAN = "VLAN";
	public static final int VLAN_IDX = 4;
	
}

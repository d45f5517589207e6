/*
 * Names table NCMVlanDetails and its five columns with positions 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMVLANDETAILS {
	private NCMVLANDETAILS(){
	}

	public static final String TABLE = "NCMVlanDetails";
	public static final String VLANID = "VLANID";
	public static final int VLANID_IDX = 1;

	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 2;

	/**
	 * VLANINDEX at position 3 is a column of its own, distinct from VLANID at position 1.
	 */
	public static final String VLANINDEX = "VLANINDEX";
	public static final int VLANINDEX_IDX = 3;

	public static final String VLANNAME = "VLANNAME";
	public static final int VLANNAME_IDX = 4;

	public static final String VLANSTATUS = "VLANSTATUS";
	public static final int VLANSTATUS_IDX = 5;

}

/*
 * Holds the table name NCM_ADOUDetails and six column names with positions 1 to 6 in declaration
 * order.
 */
package com.adventnet.ncm;

public final class NCM_ADOUDETAILS {
	private NCM_ADOUDETAILS(){
	}

	public static final String TABLE = "NCM_ADOUDetails";
	public static final String DUMMYID = "DUMMYID";
	public static final int DUMMYID_IDX = 1;

	public static final String OUID = "OUID";
	public static final int OUID_IDX = 2;

	public static final String PARENTID = "PARENTID";
	public static final int PARENTID_IDX = 3;

	public static final String DOMAINNAME = "DOMAINNAME";
	public static final int DOMAINNAME_IDX = 4;

	/**
	 * ADSPATH sits at position 5 here but at 3 in NCM_ADGroupSyncDetails, so its index constant
	 * must come from this class.
	 */
	public static final String ADSPATH = "ADSPATH";
	public static final int ADSPATH_IDX = 5;

	public static final String NODENAME = "NODENAME";
	public static final int NODENAME_IDX = 6;

}

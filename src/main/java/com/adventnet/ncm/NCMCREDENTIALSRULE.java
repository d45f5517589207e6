/*
 * Names the credentials rule table and its eleven columns as string constants, each paired with an
 * int index from 1 to 11 in declaration order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALSRULE table
public final class NCMCREDENTIALSRULE {
	private NCMCREDENTIALSRULE() {
	}

	public static final String TABLE = "NCMCredentialsRule";
	public static final String RULEID = "RULEID";
	public static final int RULEID_IDX = 1;
	public static final String RULENAME = "RULENAME";
	public static final int RULENAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	public static final String DEVICE_CRI_TYPE = "DEVICE_CRI_TYPE";
	public static final int DEVICE_CRI_TYPE_IDX = 4;
	/**
	 * QUERYID shares its name with column 2 of the automation query holder.
	 */
	public static final String QUERYID = "QUERYID";
	public static final int QUERYID_IDX = 5;
	public static final String COMBINATIONID = "COMBINATIONID";
	public static final int COMBINATIONID_IDX = 6;
	public static final String PROFILEID = "PROFILEID";
	public static final int PROFILEID_IDX = 7;
	public static final String RULE_ORDER = "RULE_ORDER";
	public static final int RULE_ORDER_IDX = 8;
	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 9;
	public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX = 10;
	/**
	 * Unlike the compliance holders, there is no MARKED_FOR_DELETE column; STATUS at index 11
	 * closes the list after the two audit columns at 9 and 10.
	 */
	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 11;

}

/*
 * Names the compliance rule table and its fourteen columns as string constants, pairing each with
 * an int index that counts from 1 in declaration order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCOMPLIANCERULE table
public final class NCMCOMPLIANCERULE {
	/**
	 * Private so this constant holder cannot be instantiated.
	 */
	private NCMCOMPLIANCERULE()
	{
	}

	public static final String TABLE = "NCMComplianceRule";
	public static final String COMPRULE_ID = "COMPRULE_ID";
	public static final int COMPRULE_ID_IDX = 1;
	public static final String COMPRULE_NAME = "COMPRULE_NAME";
	public static final int COMPRULE_NAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	public static final String CRITERIA_TYPE = "CRITERIA_TYPE";
	public static final int CRITERIA_TYPE_IDX = 4;
	public static final String VIOLATION_SEVERITY = "VIOLATION_SEVERITY";
	public static final int VIOLATION_SEVERITY_IDX = 5;
	public static final String REMEDIATION_TEMPLATE_ID = "REMEDIATION_TEMPLATE_ID";
	public static final int REMEDIATION_TEMPLATE_ID_IDX = 6;
	public static final String REMEDIATION_DESCR = "REMEDIATION_DESCR";
	public static final int REMEDIATION_DESCR_IDX = 7;
	/**
	 * CREATED_BY, LAST_MODIFIED_BY and MARKED_FOR_DELETE share their names with columns in the
	 * compliance policy and rule group holders, but here they sit at indexes 8 to 10, so an index
	 * is only valid for its own table.
	 */
	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 8;
	public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX = 9;
	public static final String MARKED_FOR_DELETE = "MARKED_FOR_DELETE";
	public static final int MARKED_FOR_DELETE_IDX = 10;
	/**
	 * The four BLOCK_ columns come after MARKED_FOR_DELETE and take indexes 11 to 14, so the index
	 * sequence runs from 1 to 14 with no gaps or repeats.
	 */
	public static final String BLOCK_START = "BLOCK_START";
	public static final int BLOCK_START_IDX = 11;
	public static final String BLOCK_END = "BLOCK_END";
	public static final int BLOCK_END_IDX = 12;
	public static final String BLOCK_CONDITION = "BLOCK_CONDITION";
	public static final int BLOCK_CONDITION_IDX = 13;
	public static final String BLOCK_COND_VALUE = "BLOCK_COND_VALUE";
	public static final int BLOCK_COND_VALUE_IDX = 14;

}

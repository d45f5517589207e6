/*
 * Names the compliance policy table and its eight columns as string constants, each with an int
 * index numbering the columns from 1 in declaration order.
 */
package com.adventnet.ncm;

//Table Fields that define NCMCOMPLIANCEPOLICY Table
public final class NCMCOMPLIANCEPOLICY {
	/**
	 * Private and empty so the class is never instantiated, since it only carries static
	 * constants.
	 */
	private NCMCOMPLIANCEPOLICY()
	{
	}

	/**
	 * The table name is mixed case, unlike the upper-case column names, each of which equals its
	 * own constant's identifier.
	 */
	public static final String TABLE = "NCMCompliancePolicy";
	public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
	public static final int COMPPOLICY_ID_IDX = 1;
	public static final String COMPPOLICY_NAME = "COMPPOLICY_NAME";
	public static final int COMPPOLICY_NAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	public static final String CONFIG_TYPE = "CONFIG_TYPE";
	public static final int CONFIG_TYPE_IDX = 4;
	public static final String COMPLIANCE_CRITERIA = "COMPLIANCE_CRITERIA";
	public static final int COMPLIANCE_CRITERIA_IDX = 5;
	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 6;
	public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX = 7;
	public static final String MARKED_FOR_DELETE = "MARKED_FOR_DELETE";
	public static final int MARKED_FOR_DELETE_IDX = 8;

}

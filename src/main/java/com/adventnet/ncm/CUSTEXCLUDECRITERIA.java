package com.adventnet.ncm;

/**
 * Holds the name of the CustExcludeCriteria table and its columns with their 1-based indexes, in
 * the order PERSONALITYID, CRITERIA_ID, CRITERIA.
 */
public final class CUSTEXCLUDECRITERIA {
	/**
	 * Private so that the class is used only for its constants.
	 */
	private CUSTEXCLUDECRITERIA(){}
	/**
	 * This must match the stored table name exactly, including case.
	 */
	public static final String TABLE = "CustExcludeCriteria";
	
	/**
	 * The field <code>PERSONALITYID</code> represents the field to store the Personality ID of the criteria.
	 */
	public static final String PERSONALITYID = "PERSONALITYID";
	
	/**
	 * The static constant representing column index of PERSONALITYID in the table.
	 */
	public static final int PERSONALITYID_IDX = 1;
	
	/**
	 * The field <code>CRITERIA_ID</code> represents the field to store the Criteria ID.
	 */
	public static final String CRITERIA_ID = "CRITERIA_ID";
	
	/**
	 * The static constant representing column index of CRITERIA_ID in the table.
	 */
	public static final int CRITERIA_ID_IDX = 2;
	
	/**
	 * The field <code>CRITERIA</code> represents the field to store the Criteria.
	 */
	public static final String CRITERIA = "CRITERIA";
	
	/**
	 * The static constant representing column index of CRITERIA in the table.
	 */
	public static final int CRITERIA_IDX = 3;
}

/*
 * Constants for the NCMBulkPCIReview table: six column names, each equal to its field name, with
 * positions 1 to 6.
 */
package com.adventnet.ncm;

public final class NCMBULKPCIREVIEW
{
    private NCMBULKPCIREVIEW()
	{
	}

	public static final String TABLE="NCMBulkPCIReview";

	/* column constants */
	public static final String REVIEW_ID="REVIEW_ID";
	public static final int REVIEW_ID_IDX=1;

	public static final String DESCRIPTION="DESCRIPTION";
	public static final int DESCRIPTION_IDX=2;

	public static final String LOGIN_NAME="LOGIN_NAME";
	public static final int LOGIN_NAME_IDX=3;

	/**
	 * REVIEWER_ID is a column separate from LOGIN_NAME, at position 4 between it and STATUS.
	 */
	public static final String REVIEWER_ID="REVIEWER_ID";
	public static final int REVIEWER_ID_IDX=4;

	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=5;

	public static final String REVIEW_REQUESTED_TIME="REVIEW_REQUESTED_TIME";
	public static final int REVIEW_REQUESTED_TIME_IDX=6;

}

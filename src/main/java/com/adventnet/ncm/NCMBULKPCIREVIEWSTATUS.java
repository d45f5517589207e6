/*
 * Names a six-column table whose REVIEW_ID string matches the one in NCMBULKPCIREVIEW, followed by
 * resource, status, comments and reviewed-time columns.
 */
package com.adventnet.ncm;

public final class NCMBULKPCIREVIEWSTATUS
{
    /**
     * No instances; every member is a static final constant resolved at compile time.
     */
    private NCMBULKPCIREVIEWSTATUS()
	{
	}

	public static final String TABLE="NCMBulkPCIReviewStatus";

	/* column constants */
	public static final String REVIEW_ID="REVIEW_ID";
	public static final int REVIEW_ID_IDX=1;

	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=2;

	public static final String RESOURCENAME="RESOURCENAME";
	public static final int RESOURCENAME_IDX=3;

	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=4;

	public static final String REVIEW_COMMENTS="REVIEW_COMMENTS";
	public static final int REVIEW_COMMENTS_IDX=5;

	public static final String REVIEWED_TIME="REVIEWED_TIME";
	public static final int REVIEWED_TIME_IDX=6;

}

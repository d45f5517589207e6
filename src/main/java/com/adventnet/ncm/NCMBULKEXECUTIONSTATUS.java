/*
 * Names a five-column table whose first column, EXECUTION_ID, carries the same string as in
 * NCMBULKEXECUTION; RESOURCEID, RESOURCENAME, STATUS and AUDIT_ID follow at positions 2 to 5.
 */
package com.adventnet.ncm;

public final class NCMBULKEXECUTIONSTATUS
{
    private NCMBULKEXECUTIONSTATUS()
	{
	}

	public static final String TABLE="NCMBulkExecutionStatus";

	/* column constants */
	public static final String EXECUTION_ID="EXECUTION_ID";
	public static final int EXECUTION_ID_IDX=1;

	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=2;

	public static final String RESOURCENAME="RESOURCENAME";
	public static final int RESOURCENAME_IDX=3;

	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=4;

	public static final String AUDIT_ID="AUDIT_ID";
	public static final int AUDIT_ID_IDX=5;

}

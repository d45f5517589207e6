/*
 * Holds the table name NCM_TaskAudit and six column names, each paired with a position from 1 to 6
 * in declaration order.
 */
package com.adventnet.ncm;

public final class NCM_TASKAUDIT {
	private NCM_TASKAUDIT(){
	}

	public static final String TABLE = "NCM_TaskAudit";
	public static final String TASKAUDITID = "TASKAUDITID";
	public static final int TASKAUDITID_IDX = 1;

	public static final String SCHEDULENAME = "SCHEDULENAME";
	public static final int SCHEDULENAME_IDX = 2;

	public static final String CREATEDBY = "CREATEDBY";
	public static final int CREATEDBY_IDX = 3;

	/**
	 * The start and finish time columns take positions 4 and 5, so STATUS comes last at 6.
	 */
	public static final String SCHEDULE_START_TIME = "SCHEDULE_START_TIME";
	public static final int SCHEDULE_START_TIME_IDX = 4;

	public static final String SCHEDULE_FINISH_TIME = "SCHEDULE_FINISH_TIME";
	public static final int SCHEDULE_FINISH_TIME_IDX = 5;

	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 6;

}

/*
 * Gives the table name of NCMTagSchedule and its three column names: ASSOCIATED_ID at position 1,
 * TAG_ID at 2 and SCHEDULE_ID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGSCHEDULE
{

	private NCMTAGSCHEDULE(){}
	
	public static final String TABLE = "NCMTagSchedule";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String SCHEDULE_ID = "SCHEDULE_ID";
	public static final int SCHEDULE_ID_IDX = 3;
	
}

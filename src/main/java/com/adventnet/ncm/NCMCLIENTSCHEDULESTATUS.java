/*
 * Same two column constants, STATUS then IMAGEICON, as the other client status tables, here for
 * NCMClientScheduleStatus.
 */
package com.adventnet.ncm;

public final class NCMCLIENTSCHEDULESTATUS
{
    private NCMCLIENTSCHEDULESTATUS()
	{
	}

	public static final String TABLE="NCMClientScheduleStatus";

	/* column constants */
	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=1;

	public static final String IMAGEICON="IMAGEICON";
	public static final int IMAGEICON_IDX=2;

}

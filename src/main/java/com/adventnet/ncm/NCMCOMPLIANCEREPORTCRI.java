/*
 * Names the compliance report criteria table and its two columns, SCHEDULE_ID at index 1 and
 * REPORT_CRITERIA at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCOMPLIANCEREPORTCRI table
public final class NCMCOMPLIANCEREPORTCRI {
	private NCMCOMPLIANCEREPORTCRI() {
	}

	public static final String TABLE = "NCMComplianceReportCri";
	public static final String SCHEDULE_ID = "SCHEDULE_ID";
	public static final int SCHEDULE_ID_IDX = 1;
	public static final String REPORT_CRITERIA = "REPORT_CRITERIA";
	public static final int REPORT_CRITERIA_IDX = 2;

}

/*
 * Holds the table name and two column constants, COMP_CUSTOMREPORTID at position 1 and
 * COMP_CRITERIA at position 2, in a class with no instances.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCECUSTOMREPORTS
{
    private NCMCOMPLIANCECUSTOMREPORTS()
	{
	}

	public static final String TABLE="NCMComplianceCustomReports";

	/* column constants */
	public static final String COMP_CUSTOMREPORTID="COMP_CUSTOMREPORTID";
	public static final int COMP_CUSTOMREPORTID_IDX=1;

	public static final String COMP_CRITERIA="COMP_CRITERIA";
	public static final int COMP_CRITERIA_IDX=2;

}

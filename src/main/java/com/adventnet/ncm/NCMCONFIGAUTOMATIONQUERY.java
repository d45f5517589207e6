/*
 * Names the configuration automation query table and its two columns, SCHEDULE_ID at index 1 and
 * QUERYID at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGAUTOMATIONQUERY table
public final class NCMCONFIGAUTOMATIONQUERY {
	private NCMCONFIGAUTOMATIONQUERY() {
	}

	public static final String TABLE = "NCMConfigAutomationQuery";
	public static final String SCHEDULE_ID = "SCHEDULE_ID";
	public static final int SCHEDULE_ID_IDX = 1;
	public static final String QUERYID = "QUERYID";
	public static final int QUERYID_IDX = 2;

}

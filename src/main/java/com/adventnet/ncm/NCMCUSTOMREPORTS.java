/*
 * Names the NCMCustomReports table and its six columns, each column name string paired with an int
 * position from 1 to 6.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMREPORTS
{
	private NCMCUSTOMREPORTS(){}
	public static final String TABLE = "NCMCustomReports";
	public static final String CUSTOMREPORTID = "CUSTOMREPORTID";
	public static final int CUSTOMREPORTID_IDX = 1;
	public static final String CUSTOMREPORTNAME = "CUSTOMREPORTNAME";
	public static final int CUSTOMREPORTNAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	/**
	 * VIEWNAME_NO sits at position 4, between DESCRIPTION and RESOURCEIDS, and its string value
	 * matches the constant name exactly.
	 */
	public static final String VIEWNAME_NO = "VIEWNAME_NO";
	public static final int VIEWNAME_NO_IDX = 4;
	public static final String RESOURCEIDS = "RESOURCEIDS";
	public static final int RESOURCEIDS_IDX = 5;
	public static final String REPORT_OPTION = "REPORT_OPTION";
	public static final int REPORT_OPTION_IDX = 6;
}

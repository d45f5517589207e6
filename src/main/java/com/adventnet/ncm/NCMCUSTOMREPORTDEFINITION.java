/*
 * Names the NCMCustomReportDefinition table and its nine columns as string constants, each paired
 * with an int position from 1 to 9 that follows declaration order.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMREPORTDEFINITION
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private NCMCUSTOMREPORTDEFINITION(){}
	public static final String TABLE = "NCMCustomReportDefinition";
	public static final String REPORTID = "REPORTID";
	public static final int REPORTID_IDX = 1;
	public static final String REPORTNAME = "REPORTNAME";
	public static final int REPORTNAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	public static final String REPORTTYPE = "REPORTTYPE";
	public static final int REPORTTYPE_IDX = 4;
	public static final String REPORTOPTION = "REPORTOPTION";
	public static final int REPORTOPTION_IDX = 5;
	public static final String DEVICETYPE = "DEVICETYPE";
	public static final int DEVICETYPE_IDX = 6;
	/**
	 * The selected devices, device group and report columns take the last three positions, 7 to 9.
	 */
	public static final String SELECTEDDEVICES = "SELECTEDDEVICES";
	public static final int SELECTEDDEVICES_IDX = 7;
	public static final String SELECTEDDEVICEGROUP = "SELECTEDDEVICEGROUP";
	public static final int SELECTEDDEVICEGROUP_IDX = 8;
	public static final String SELECTEDREPORTCOLUMNS = "SELECTEDREPORTCOLUMNS";
	public static final int SELECTEDREPORTCOLUMNS_IDX = 9;
}

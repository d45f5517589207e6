/*
 * Names the NCMDeviceEOL table and its ten columns as string constants, each paired with an int
 * position from 1 to 10 that follows declaration order.
 */
package com.adventnet.ncm;

public final class NCMDEVICEEOL
{
	private NCMDEVICEEOL(){}
	public static final String TABLE = "NCMDeviceEOL";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	public static final String RESOURCENAME = "RESOURCENAME";
	public static final int RESOURCENAME_IDX = 2;
	public static final String PERSONALITYNAME = "PERSONALITYNAME";
	public static final int PERSONALITYNAME_IDX = 3;
	public static final String SERIES = "SERIES";
	public static final int SERIES_IDX = 4;
	public static final String MODEL = "MODEL";
	public static final int MODEL_IDX = 5;
	/**
	 * The four ENDOF...DATE columns take consecutive positions 6 to 9; inserting a column anywhere
	 * above shifts every later index, FUTURE_EOL included.
	 */
	public static final String ENDOFSALEDATE = "ENDOFSALEDATE";
	public static final int ENDOFSALEDATE_IDX = 6;
	public static final String ENDOFENGINEERINGDATE = "ENDOFENGINEERINGDATE";
	public static final int ENDOFENGINEERINGDATE_IDX = 7;
	public static final String ENDOFCONTACTRENEWALDATE = "ENDOFCONTACTRENEWALDATE";
	public static final int ENDOFCONTACTRENEWALDATE_IDX = 8;
	public static final String ENDOFSUPPORTDATE = "ENDOFSUPPORTDATE";
	public static final int ENDOFSUPPORTDATE_IDX = 9;
	/**
	 * FUTURE_EOL is the last column, so its index 10 equals the column count.
	 */
	public static final String FUTURE_EOL = "FUTURE_EOL";
	public static final int FUTURE_EOL_IDX = 10;
}

/*
 * Names the NCMDeviceOSTypeRegEx table and its five columns, each column name string paired with
 * an int position from 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMDEVICEOSTYPEREGEX
{
	private NCMDEVICEOSTYPEREGEX(){}
	public static final String TABLE = "NCMDeviceOSTypeRegEx";
	public static final String REGEXID = "REGEXID";
	public static final int REGEXID_IDX = 1;
	public static final String PERSONALITY_NAME = "PERSONALITY_NAME";
	public static final int PERSONALITY_NAME_IDX = 2;
	public static final String REGEX = "REGEX";
	public static final int REGEX_IDX = 3;
	/**
	 * Only column 4 differs from NCMDeviceOSVerRegEx: it holds OS_TYPE here and GROUP_NO there.
	 */
	public static final String OS_TYPE = "OS_TYPE";
	public static final int OS_TYPE_IDX = 4;
	public static final String SEQUENCE_NO = "SEQUENCE_NO";
	public static final int SEQUENCE_NO_IDX = 5;
}

/*
 * Names the NCMDeviceOSVerRegEx table and its five columns, each column name string paired with an
 * int position from 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMDEVICEOSVERREGEX
{
	private NCMDEVICEOSVERREGEX(){}
	public static final String TABLE = "NCMDeviceOSVerRegEx";
	public static final String REGEXID = "REGEXID";
	public static final int REGEXID_IDX = 1;
	public static final String PERSONALITY_NAME = "PERSONALITY_NAME";
	public static final int PERSONALITY_NAME_IDX = 2;
	public static final String REGEX = "REGEX";
	public static final int REGEX_IDX = 3;
	public static final String GROUP_NO = "GROUP_NO";
	public static final int GROUP_NO_IDX = 4;
	/**
	 * SEQUENCE_NO is last at position 5, matching its place in NCMDeviceOSTypeRegEx.
	 */
	public static final String SEQUENCE_NO = "SEQUENCE_NO";
	public static final int SEQUENCE_NO_IDX = 5;
}

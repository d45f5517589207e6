/*
 * Names the configlet group table and its six columns as string constants, each paired with an int
 * index counting from 1.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGLETGROUP table
public final class NCMCONFIGLETGROUP {
	/**
	 * Private so no instance is ever made.
	 */
	private NCMCONFIGLETGROUP()
	{
	}

	public static final String TABLE = "NCMConfigletGroup";
	/**
	 * Columns 1 to 5 all start with CONFIGLETGROUP_; only OWNER_NAME at index 6 does not.
	 */
	public static final String CONFIGLETGROUP_ID = "CONFIGLETGROUP_ID";
	public static final int CONFIGLETGROUP_ID_IDX = 1;
	public static final String CONFIGLETGROUP_NAME = "CONFIGLETGROUP_NAME";
	public static final int CONFIGLETGROUP_NAME_IDX = 2;
	public static final String CONFIGLETGROUP_DESC = "CONFIGLETGROUP_DESC";
	public static final int CONFIGLETGROUP_DESC_IDX = 3;
	public static final String CONFIGLETGROUP_TYPE = "CONFIGLETGROUP_TYPE";
	public static final int CONFIGLETGROUP_TYPE_IDX = 4;
	public static final String CONFIGLETGROUP_QUERYID = "CONFIGLETGROUP_QUERYID";
	public static final int CONFIGLETGROUP_QUERYID_IDX = 5;
	public static final String OWNER_NAME = "OWNER_NAME";
	public static final int OWNER_NAME_IDX = 6;

}

/*
 * Names the configuration file parser table and its five columns as string constants, each with an
 * int index counting from 1.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEPARSER table
public final class NCMCONFIGFILEPARSER {
	private NCMCONFIGFILEPARSER()
	{
	}

	public static final String TABLE = "NCMConfigFileParser";
	/**
	 * The constant's name and its string value are both CONFIGFILEPARSARID, so lookups must use
	 * that exact spelling.
	 */
	public static final String CONFIGFILEPARSARID = "CONFIGFILEPARSARID";
	public static final int CONFIGFILEPARSARID_IDX = 1;
	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 2;
	public static final String COMMANDNAME = "COMMANDNAME";
	public static final int COMMANDNAME_IDX = 3;
	public static final String FILETYPE = "FILETYPE";
	public static final int FILETYPE_IDX = 4;
	public static final String DEVICETEMPLATENAME = "DEVICETEMPLATENAME";
	public static final int DEVICETEMPLATENAME_IDX = 5;

}

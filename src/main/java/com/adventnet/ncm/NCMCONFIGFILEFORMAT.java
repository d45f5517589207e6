/*
 * Names the configuration file format table and its four columns as string constants with indexes
 * 1 to 4 in declaration order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEFORMAT table
public final class NCMCONFIGFILEFORMAT {
	private NCMCONFIGFILEFORMAT() {
	}

	public static final String TABLE = "NCMConfigFileFormat";
	public static final String NCMCONFIGFILEPARAMSID = "NCMCONFIGFILEPARAMSID";
	public static final int NCMCONFIGFILEPARAMSID_IDX = 1;
	/**
	 * PERSONALITYID is also a column of the file parser holder, and it sits at index 2 in both.
	 */
	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 2;
	public static final String MODEL = "MODEL";
	public static final int MODEL_IDX = 3;
	public static final String FILEFORMAT = "FILEFORMAT";
	public static final int FILEFORMAT_IDX = 4;

}

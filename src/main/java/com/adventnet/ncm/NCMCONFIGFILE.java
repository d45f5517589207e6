/*
 * Names the configuration file table and its three columns, FILE_ID, FILE_TYPE and FILE_FORMAT, as
 * string constants with indexes 1 to 3.
 */
package com.adventnet.ncm;

//Table fields that define NCMConfigFile table
public final class NCMCONFIGFILE {
	private NCMCONFIGFILE() {
	}

	public static final String TABLE = "NCMConfigFile";
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 1;
	public static final String FILE_TYPE = "FILE_TYPE";
	public static final int FILE_TYPE_IDX = 2;
	public static final String FILE_FORMAT = "FILE_FORMAT";
	public static final int FILE_FORMAT_IDX = 3;

}

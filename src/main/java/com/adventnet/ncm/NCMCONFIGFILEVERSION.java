/*
 * Names the configuration file version table and its two columns, FILE_ID at index 1 and
 * VERSION_ID at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEVERSION table
public final class NCMCONFIGFILEVERSION {
	private NCMCONFIGFILEVERSION() {
	}

	public static final String TABLE = "NCMConfigFileVersion";
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 1;
	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 2;

}

/*
 * Names the configuration file max version table and its two columns, FILE_ID at index 1 and
 * MAX_VERSION_ID at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEMAXVERSION table
public final class NCMCONFIGFILEMAXVERSION {
	private NCMCONFIGFILEMAXVERSION() {
	}

	public static final String TABLE = "NCMConfigFileMaxVersion";
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 1;
	public static final String MAX_VERSION_ID = "MAX_VERSION_ID";
	public static final int MAX_VERSION_ID_IDX = 2;

}

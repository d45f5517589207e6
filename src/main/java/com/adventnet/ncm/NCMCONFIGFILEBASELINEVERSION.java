/*
 * Names the configuration file baseline version table and its three columns, FILE_ID, VERSION_ID
 * and LABEL_ID, at indexes 1 to 3, the same names and positions as in the version label holder.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEBASELINEVERSION table
public final class NCMCONFIGFILEBASELINEVERSION {
	private NCMCONFIGFILEBASELINEVERSION() {
	}

	public static final String TABLE = "NCMConfigFileBaselineVersion";
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 1;
	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 2;
	public static final String LABEL_ID = "LABEL_ID";
	public static final int LABEL_ID_IDX = 3;

}

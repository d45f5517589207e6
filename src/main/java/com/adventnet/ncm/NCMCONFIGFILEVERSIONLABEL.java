/*
 * Names the configuration file version label table and its three columns with indexes 1 to 3,
 * extending the version holder's FILE_ID and VERSION_ID with LABEL_ID.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGFILEVERSIONLABEL table
public final class NCMCONFIGFILEVERSIONLABEL {
	private NCMCONFIGFILEVERSIONLABEL() {
	}

	public static final String TABLE = "NCMConfigFileVersionLabel";
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 1;
	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 2;
	public static final String LABEL_ID = "LABEL_ID";
	public static final int LABEL_ID_IDX = 3;

}

/*
 * Names the configuration download file table and its two columns, REQUEST_ID at index 1 and
 * FILENAME at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGDOWNLOADFILE Table
public final class NCMCONFIGDOWNLOADFILE {
	private NCMCONFIGDOWNLOADFILE() {
	}

	public static final String TABLE = "NCMConfigDownloadFile";
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 1;
	public static final String FILENAME = "FILENAME";
	public static final int FILENAME_IDX = 2;

}

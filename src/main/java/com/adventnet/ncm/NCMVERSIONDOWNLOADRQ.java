/*
 * Names table NCMVersionDownloadRQ and three columns; REQUEST_ID is at position 1 where
 * NCMVersionDownloadInput has INSTANCEID, and VERSION_ID is 2 in both.
 */
package com.adventnet.ncm;

public final class NCMVERSIONDOWNLOADRQ {
	private NCMVERSIONDOWNLOADRQ(){
	}

	public static final String TABLE = "NCMVersionDownloadRQ";
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 1;

	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 2;

	public static final String DOWNLOAD_AS = "DOWNLOAD_AS";
	public static final int DOWNLOAD_AS_IDX = 3;

}

/*
 * Names table NCMVersionDownloadInput and three columns at positions 1 to 3; its DOWNLOADAS name
 * has no underscore, unlike DOWNLOAD_AS in NCMVersionDownloadRQ.
 */
package com.adventnet.ncm;

public final class NCMVERSIONDOWNLOADINPUT {
	private NCMVERSIONDOWNLOADINPUT(){
	}

	public static final String TABLE = "NCMVersionDownloadInput";
	public static final String INSTANCEID = "INSTANCEID";
	public static final int INSTANCEID_IDX = 1;

	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 2;

	public static final String DOWNLOADAS = "DOWNLOADAS";
	public static final int DOWNLOADAS_IDX = 3;

}

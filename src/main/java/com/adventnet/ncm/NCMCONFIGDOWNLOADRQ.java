/*
 * Names the configuration download request table and its six columns, keyed by REQUEST_ID at index
 * 1, with int indexes counting from 1.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGDOWNLOADRQ table
public final class NCMCONFIGDOWNLOADRQ {
	private NCMCONFIGDOWNLOADRQ()
	{
	}

	public static final String TABLE = "NCMConfigDownloadRQ";
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 1;
	/**
	 * CONFIG_CONTENTS, TEMPLATE_NAME, BACKUP_ENABLED and FILE_IMPORT hold the same indexes (2, 4,
	 * 5 and 6) as in the download input holder.
	 */
	public static final String CONFIG_CONTENTS = "CONFIG_CONTENTS";
	public static final int CONFIG_CONTENTS_IDX = 2;
	public static final String DOWNLOAD_AS = "DOWNLOAD_AS";
	public static final int DOWNLOAD_AS_IDX = 3;
	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	public static final int TEMPLATE_NAME_IDX = 4;
	public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
	public static final int BACKUP_ENABLED_IDX = 5;
	public static final String FILE_IMPORT = "FILE_IMPORT";
	public static final int FILE_IMPORT_IDX = 6;

}

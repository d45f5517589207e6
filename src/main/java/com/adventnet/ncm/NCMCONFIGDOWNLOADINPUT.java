/*
 * Names the configuration download input table and its seven columns as string constants with
 * indexes 1 to 7 in declaration order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGDOWNLOADINPUT table
public final class NCMCONFIGDOWNLOADINPUT {
    private NCMCONFIGDOWNLOADINPUT(){
    	
    }
    public static final String TABLE = "NCMConfigDownloadInput";
    public static final String INSTANCEID = "INSTANCEID";
    public static final int INSTANCEID_IDX = 1;
    public static final String CONFIG_CONTENTS = "CONFIG_CONTENTS";
    public static final int CONFIG_CONTENTS_IDX = 2;
    /**
     * Spelled DOWNLOADAS with no underscore, whereas the download request holder uses DOWNLOAD_AS,
     * so the two column names are not interchangeable.
     */
    public static final String DOWNLOADAS = "DOWNLOADAS";
    public static final int DOWNLOADAS_IDX = 3;
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX = 4;
    public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
    public static final int BACKUP_ENABLED_IDX = 5;
    public static final String FILE_IMPORT = "FILE_IMPORT";
    public static final int FILE_IMPORT_IDX = 6;
    /**
     * FILENAME at index 7 has no counterpart among the download request holder's columns.
     */
    public static final String FILENAME = "FILENAME";
    public static final int FILENAME_IDX = 7;
}

/*
 * Names the configuration upload table and its two columns, EXECUTION_ID at index 1 and
 * TEMPLATE_NAME at index 2.
 */
package com.adventnet.ncm;

//Table field that define NCMCONFIGUPLOAD table
public final class NCMCONFIGUPLOAD {
	private NCMCONFIGUPLOAD()
	{
	}

    public static final String TABLE = "NCMConfigUpload";
    public static final String EXECUTION_ID = "EXECUTION_ID";
    public static final int EXECUTION_ID_IDX = 1;
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX = 2;
}

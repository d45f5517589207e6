/*
 * Gives the table name and nine column names of NCMTemplate, with positions 1 to 9 in declared
 * order; the class holds only these constants and cannot be instantiated.
 */
package com.adventnet.ncm;

public final class NCMTEMPLATE
{

	/**
	 * Private, so the holder is never instantiated.
	 */
	private NCMTEMPLATE(){}
	
	public static final String TABLE = "NCMTemplate";

	
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final int TEMPLATE_ID_IDX = 1;
	
	
	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	public static final int TEMPLATE_NAME_IDX = 2;
	
	
	public static final String TEMPLATE_TYPE = "TEMPLATE_TYPE";
	public static final int TEMPLATE_TYPE_IDX = 3;
	
	
	public static final String OWNER_NAME = "OWNER_NAME";
	public static final int OWNER_NAME_IDX = 4;
	
	
	public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	public static final int LAST_MODIFIED_TIME_IDX = 5;
	
	
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 6;
	
	
	public static final String TEMPLATE_CONTENTS = "TEMPLATE_CONTENTS";
	public static final int TEMPLATE_CONTENTS_IDX = 7;
	
	
	/**
	 * BACKUP_ENABLED and VENDOR_NAME take the last two positions, 8 and 9, and VENDOR_NAME_IDX is
	 * the highest index in the class.
	 */
	public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
	public static final int BACKUP_ENABLED_IDX = 8;
	
	
	public static final String VENDOR_NAME = "VENDOR_NAME";
	public static final int VENDOR_NAME_IDX = 9;
	
}

/*
 * Names the compliance rule group table and its six columns as string constants with int indexes
 * counting from 1.
 */
package com.adventnet.ncm;

//Table fields that define NCMCOMPRULEGROUP table
public final class NCMCOMPRULEGROUP {
	private NCMCOMPRULEGROUP()
	{
	}

	public static final String TABLE = "NCMCompRuleGroup";
	public static final String COMPRULEGROUP_ID = "COMPRULEGROUP_ID";
	public static final int COMPRULEGROUP_ID_IDX = 1;
	public static final String COMPRULEGROUP_NAME = "COMPRULEGROUP_NAME";
	public static final int COMPRULEGROUP_NAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	/**
	 * The audit and delete-flag columns take indexes 4 to 6 here, whereas the same names sit at 6
	 * to 8 in the compliance policy holder.
	 */
	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 4;
	public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX = 5;
	public static final String MARKED_FOR_DELETE = "MARKED_FOR_DELETE";
	public static final int MARKED_FOR_DELETE_IDX = 6;

}

/*
 * Gives the table name and four column names of NCMTag, with positions 1 to 4 in declared order;
 * the class holds only constants and no state.
 */
package com.adventnet.ncm;

public final class NCMTAG
{

	/**
	 * Blocks instantiation.
	 */
	private NCMTAG(){}
	
	public static final String TABLE = "NCMTag";

	
	public static final String TAGID = "TAGID";
	public static final int TAGID_IDX = 1;
	
	
	public static final String TAGNAME = "TAGNAME";
	public static final int TAGNAME_IDX = 2;
	
	
	public static final String DISPLAYNAME = "DISPLAYNAME";
	public static final int DISPLAYNAME_IDX = 3;
	
	
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 4;
	
}

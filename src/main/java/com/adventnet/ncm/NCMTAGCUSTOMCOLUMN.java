/*
 * Gives the table name and five column names of NCMTagCustomColumn, with positions 1 to 5 in
 * declared order; the class holds only constants.
 */
package com.adventnet.ncm;

public final class NCMTAGCUSTOMCOLUMN
{

	private NCMTAGCUSTOMCOLUMN(){}
	
	public static final String TABLE = "NCMTagCustomColumn";

	
	public static final String COLUMNCOUNTER = "COLUMNCOUNTER";
	public static final int COLUMNCOUNTER_IDX = 1;
	
	
	public static final String TAGID = "TAGID";
	public static final int TAGID_IDX = 2;
	
	
	/**
	 * COLUMNVALUE1 to COLUMNVALUE3 sit at positions 3 to 5, each two higher than its numeric
	 * suffix.
	 */
	public static final String COLUMNVALUE1 = "COLUMNVALUE1";
	public static final int COLUMNVALUE1_IDX = 3;
	
	
	public static final String COLUMNVALUE2 = "COLUMNVALUE2";
	public static final int COLUMNVALUE2_IDX = 4;
	
	
	public static final String COLUMNVALUE3 = "COLUMNVALUE3";
	public static final int COLUMNVALUE3_IDX = 5;
	
}

/*
 * Gives the table name and four column names of NCMTagCustomColumnDetails, with positions 1 to 4
 * in declared order; the class holds only constants.
 */
package com.adventnet.ncm;

public final class NCMTAGCUSTOMCOLUMNDETAILS
{

	private NCMTAGCUSTOMCOLUMNDETAILS(){}
	
	public static final String TABLE = "NCMTagCustomColumnDetails";

	
	public static final String COLUMNCOUNTER = "COLUMNCOUNTER";
	public static final int COLUMNCOUNTER_IDX = 1;
	
	
	/**
	 * COLUMNNAME1 to COLUMNNAME3 sit at positions 2 to 4, each one higher than its numeric suffix.
	 */
	public static final String COLUMNNAME1 = "COLUMNNAME1";
	public static final int COLUMNNAME1_IDX = 2;
	
	
	public static final String COLUMNNAME2 = "COLUMNNAME2";
	public static final int COLUMNNAME2_IDX = 3;
	
	
	public static final String COLUMNNAME3 = "COLUMNNAME3";
	public static final int COLUMNNAME3_IDX = 4;
	
}

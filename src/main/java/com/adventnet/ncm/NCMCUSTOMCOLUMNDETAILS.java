/*
 * Names the NCMCustomColumnDetails table: a COLUMNCOUNTER column followed by three name/value
 * column pairs, each name string paired with an int position from 1 to 7.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMCOLUMNDETAILS
{
	private NCMCUSTOMCOLUMNDETAILS(){}
	public static final String TABLE = "NCMCustomColumnDetails";
	public static final String COLUMNCOUNTER = "COLUMNCOUNTER";
	public static final int COLUMNCOUNTER_IDX = 1;
	/**
	 * Pair n occupies positions 2n and 2n+1; for example, COLUMNNAME2 is 4 and COLUMNVALUE2 is 5.
	 */
	public static final String COLUMNNAME1 = "COLUMNNAME1";
	public static final int COLUMNNAME1_IDX = 2;
	public static final String COLUMNVALUE1 = "COLUMNVALUE1";
	public static final int COLUMNVALUE1_IDX = 3;
	public static final String COLUMNNAME2 = "COLUMNNAME2";
	public static final int COLUMNNAME2_IDX = 4;
	public static final String COLUMNVALUE2 = "COLUMNVALUE2";
	public static final int COLUMNVALUE2_IDX = 5;
	public static final String COLUMNNAME3 = "COLUMNNAME3";
	public static final int COLUMNNAME3_IDX = 6;
	public static final String COLUMNVALUE3 = "COLUMNVALUE3";
	public static final int COLUMNVALUE3_IDX = 7;
}

/*
 * Six column constants, COLUMN_ID through PERSONALITY_ID, each with an index from 1 to 6.
 */
package com.adventnet.ncm;

public final class NCMCOLUMNDETAILS
{
    private NCMCOLUMNDETAILS()
	{
	}

	public static final String TABLE="NCMColumnDetails";

	/* column constants */
	public static final String COLUMN_ID="COLUMN_ID";
	public static final int COLUMN_ID_IDX=1;

	/**
	 * TABLE_NAME is a column constant, distinct from the TABLE field that holds this table's own
	 * name.
	 */
	public static final String TABLE_NAME="TABLE_NAME";
	public static final int TABLE_NAME_IDX=2;

	public static final String COLUMN_NAME="COLUMN_NAME";
	public static final int COLUMN_NAME_IDX=3;

	public static final String DISPLAY_NAME="DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX=4;

	public static final String SEQUENCEID="SEQUENCEID";
	public static final int SEQUENCEID_IDX=5;

	public static final String PERSONALITY_ID="PERSONALITY_ID";
	public static final int PERSONALITY_ID_IDX=6;

}

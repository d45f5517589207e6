/*
 * Four column constants with CONDITION_ID at position 1; CONDITION_NAME, DISPLAY_NAME and
 * DISPLAY_ORDER follow at 2 to 4, matching NCMCHANGETYPECONDITIONS, and the class cannot be
 * instantiated.
 */
package com.adventnet.ncm;

public final class NCMCMAVACONDITIONS
{
    private NCMCMAVACONDITIONS()
	{
	}

	public static final String TABLE="NCMCMAvaConditions";

	/* column constants */
	public static final String CONDITION_ID="CONDITION_ID";
	public static final int CONDITION_ID_IDX=1;

	public static final String CONDITION_NAME="CONDITION_NAME";
	public static final int CONDITION_NAME_IDX=2;

	public static final String DISPLAY_NAME="DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX=3;

	public static final String DISPLAY_ORDER="DISPLAY_ORDER";
	public static final int DISPLAY_ORDER_IDX=4;

}

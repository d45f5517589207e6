/*
 * Four column constants keyed by CHANGE_TYPE_ID; the columns after the id match NCMCMAVACONDITIONS
 * in name and position, from CONDITION_NAME at 2 to DISPLAY_ORDER at 4.
 */
package com.adventnet.ncm;

public final class NCMCHANGETYPECONDITIONS
{
    private NCMCHANGETYPECONDITIONS()
	{
	}

	public static final String TABLE="NCMChangeTypeConditions";

	/* column constants */
	public static final String CHANGE_TYPE_ID="CHANGE_TYPE_ID";
	public static final int CHANGE_TYPE_ID_IDX=1;

	public static final String CONDITION_NAME="CONDITION_NAME";
	public static final int CONDITION_NAME_IDX=2;

	public static final String DISPLAY_NAME="DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX=3;

	public static final String DISPLAY_ORDER="DISPLAY_ORDER";
	public static final int DISPLAY_ORDER_IDX=4;

}

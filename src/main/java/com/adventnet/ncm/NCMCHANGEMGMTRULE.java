/*
 * Names the NCMChangeMgmtRule table and nine columns with positions 1 to 9; RULE_ID carries the
 * same string as the RULE_ID columns of the NCMCM action and map tables.
 */
package com.adventnet.ncm;

public final class NCMCHANGEMGMTRULE
{
    private NCMCHANGEMGMTRULE()
	{
	}

	public static final String TABLE="NCMChangeMgmtRule";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String RULE_NAME="RULE_NAME";
	public static final int RULE_NAME_IDX=2;

	public static final String DESCRIPTION="DESCRIPTION";
	public static final int DESCRIPTION_IDX=3;

	/**
	 * CONDITION_ID and CHANGE_TYPE_ID share their strings with columns in NCMCMAVACONDITIONS and
	 * NCMCHANGETYPECONDITIONS.
	 */
	public static final String CONDITION_ID="CONDITION_ID";
	public static final int CONDITION_ID_IDX=4;

	public static final String CHANGE_TYPE_ID="CHANGE_TYPE_ID";
	public static final int CHANGE_TYPE_ID_IDX=5;

	public static final String ACTIONS_DISPLAY_NAME="ACTIONS_DISPLAY_NAME";
	public static final int ACTIONS_DISPLAY_NAME_IDX=6;

	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=7;

	/**
	 * CREATED_BY and LAST_MODIFIED_BY are the last two columns, at 8 and 9.
	 */
	public static final String CREATED_BY="CREATED_BY";
	public static final int CREATED_BY_IDX=8;

	public static final String LAST_MODIFIED_BY="LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX=9;

}

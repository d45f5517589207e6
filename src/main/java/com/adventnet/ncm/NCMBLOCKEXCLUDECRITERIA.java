/*
 * Column name constants and 1-based positions for a six-column table of named block criteria; the
 * values are compile-time constants, so Java inlines them into the classes that use them.
 */
package com.adventnet.ncm;

public final class NCMBLOCKEXCLUDECRITERIA
{
    private NCMBLOCKEXCLUDECRITERIA()
	{
	}

	public static final String TABLE="NCMBlockExcludeCriteria";

	/* column constants */
	public static final String CRITERIAID="CRITERIAID";
	public static final int CRITERIAID_IDX=1;

	public static final String CRITERIA_NAME="CRITERIA_NAME";
	public static final int CRITERIA_NAME_IDX=2;

	/**
	 * The start, end, condition and condition-criteria columns sit at positions 3 to 6, directly
	 * after the id and the name.
	 */
	public static final String BLOCK_START_CRITERIA="BLOCK_START_CRITERIA";
	public static final int BLOCK_START_CRITERIA_IDX=3;

	public static final String BLOCK_END_CRITERIA="BLOCK_END_CRITERIA";
	public static final int BLOCK_END_CRITERIA_IDX=4;

	public static final String BLOCK_CONDITION="BLOCK_CONDITION";
	public static final int BLOCK_CONDITION_IDX=5;

	public static final String BLOCK_CONDITION_CRITERIA="BLOCK_CONDITION_CRITERIA";
	public static final int BLOCK_CONDITION_CRITERIA_IDX=6;

}

/*
 * Names a table holding ACTION_ID at 1 and ACTION_NAME at 2, using the same ACTION_ID string as
 * the rule action tables.
 */
package com.adventnet.ncm;

public final class NCMCMAVAACTIONS
{
    private NCMCMAVAACTIONS()
	{
	}

	public static final String TABLE="NCMCMAvaActions";

	/* column constants */
	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=1;

	public static final String ACTION_NAME="ACTION_NAME";
	public static final int ACTION_NAME_IDX=2;

}

/*
 * Names a two-column table with COMMAND_ID at 1 and COMMAND_REGEX at 2, laid out like
 * NCMATTRIBUTESREGEX.
 */
package com.adventnet.ncm;

public final class NCMCOMMANDREGEX
{
    private NCMCOMMANDREGEX()
	{
	}

	public static final String TABLE="NCMCommandRegex";

	/* column constants */
	public static final String COMMAND_ID="COMMAND_ID";
	public static final int COMMAND_ID_IDX=1;

	public static final String COMMAND_REGEX="COMMAND_REGEX";
	public static final int COMMAND_REGEX_IDX=2;

}

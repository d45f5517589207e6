/*
 * Names the NCMAttributesRegex table and its two columns, pairing each column string with a
 * position counted from 1.
 */
package com.adventnet.ncm;

public final class NCMATTRIBUTESREGEX
{
    private NCMATTRIBUTESREGEX()
	{
	}

	public static final String TABLE="NCMAttributesRegex";

	/* column constants */
	public static final String COMMAND_ID="COMMAND_ID";
	public static final int COMMAND_ID_IDX=1;

	public static final String ATTRIBUTE_REGEX="ATTRIBUTE_REGEX";
	public static final int ATTRIBUTE_REGEX_IDX=2;

}

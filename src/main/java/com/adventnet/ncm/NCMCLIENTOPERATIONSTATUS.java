/*
 * Constants for a five-column table pairing an operation type and status with an image icon,
 * display name and view name, positioned 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMCLIENTOPERATIONSTATUS
{
    private NCMCLIENTOPERATIONSTATUS()
	{
	}

	public static final String TABLE="NCMClientOperationStatus";

	/* column constants */
	public static final String OPERATIONTYPE="OPERATIONTYPE";
	public static final int OPERATIONTYPE_IDX=1;

	public static final String OPERATIONSTATUS="OPERATIONSTATUS";
	public static final int OPERATIONSTATUS_IDX=2;

	/**
	 * IMAGEICON reuses the column string found in the three other client status tables.
	 */
	public static final String IMAGEICON="IMAGEICON";
	public static final int IMAGEICON_IDX=3;

	public static final String DISPLAYNAME="DISPLAYNAME";
	public static final int DISPLAYNAME_IDX=4;

	public static final String VIEWNAME="VIEWNAME";
	public static final int VIEWNAME_IDX=5;

}

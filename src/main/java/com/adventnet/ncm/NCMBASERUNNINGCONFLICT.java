/*
 * Table and column name constants for a two-column table; each column string equals its field name
 * and carries a 1-based index.
 */
package com.adventnet.ncm;

public final class NCMBASERUNNINGCONFLICT
{
    private NCMBASERUNNINGCONFLICT()
	{
	}

	public static final String TABLE="NCMBaseRunningConflict";

	/* column constants */
	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=1;

	public static final String ISCONFLICT="ISCONFLICT";
	public static final int ISCONFLICT_IDX=2;

}

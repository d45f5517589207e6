/*
 * Constant names for a three-column table, each column string paired with a 1-based position that
 * follows declaration order.
 */
package com.adventnet.ncm;

public final class NCMBACKUPSTATEHOLDER
{
    /**
     * Blocks instantiation.
     */
    private NCMBACKUPSTATEHOLDER()
	{
	}

	public static final String TABLE="NCMBackupStateHolder";

	/* column constants */
	public static final String RESOURCEID="RESOURCEID";
	public static final int RESOURCEID_IDX=1;

	public static final String BACKUP_STATUS="BACKUP_STATUS";
	public static final int BACKUP_STATUS_IDX=2;

	public static final String TIMESTAMP="TIMESTAMP";
	public static final int TIMESTAMP_IDX=3;

}

package com.adventnet.ncm;

/**
 * Names the NCMResourcesConfConflict table, with RESOURCEID at position 1 and ISCONFLICT at
 * position 2.
 */
public final class NCMRESOURCESCONFCONFLICT
{
      

    private  NCMRESOURCESCONFCONFLICT()
	{
	}
	public static final String TABLE ="NCMResourcesConfConflict";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String ISCONFLICT ="ISCONFLICT";
	public static final int ISCONFLICT_IDX =2;
}

package com.adventnet.ncm;

/**
 * Names the NCMResourceDraft table, with RESOURCEID at position 1 and DRAFT_ID at position 2.
 */
public final class NCMRESOURCEDRAFT
{
      

    private  NCMRESOURCEDRAFT()
	{
	}
	public static final String TABLE ="NCMResourceDraft";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String DRAFT_ID ="DRAFT_ID";
	public static final int DRAFT_ID_IDX =2;
}

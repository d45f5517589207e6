package com.adventnet.ncm;

/**
 * Names the NCMResourceStateHolder table, with RESOURCEID at position 1 and STATUS at position 2.
 */
public final class NCMRESOURCESTATEHOLDER
{
      

    private  NCMRESOURCESTATEHOLDER()
	{
	}
	public static final String TABLE ="NCMResourceStateHolder";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String STATUS ="STATUS";
	public static final int STATUS_IDX =2;
}

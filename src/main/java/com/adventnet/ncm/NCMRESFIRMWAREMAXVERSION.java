package com.adventnet.ncm;

/**
 * Names the NCMResFirmwareMaxVersion table, with RESOURCEID at position 1 and MAX_ID at position
 * 2.
 */
public final class NCMRESFIRMWAREMAXVERSION
{
      

    private  NCMRESFIRMWAREMAXVERSION()
	{
	}
	public static final String TABLE ="NCMResFirmwareMaxVersion";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String MAX_ID ="MAX_ID";
	public static final int MAX_ID_IDX =2;
}

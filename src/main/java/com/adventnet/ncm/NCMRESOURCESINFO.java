package com.adventnet.ncm;

/**
 * Names the NCMResourcesInfo table, with RESOURCEID at position 1 and DEVICETEMPLATEID at position
 * 2.
 */
public final class NCMRESOURCESINFO
{
      

    private  NCMRESOURCESINFO()
	{
	}
	public static final String TABLE ="NCMResourcesInfo";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String DEVICETEMPLATEID ="DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX =2;
}

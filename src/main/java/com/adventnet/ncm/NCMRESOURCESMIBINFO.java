package com.adventnet.ncm;

/**
 * Names the NCMResourcesMIBInfo table, with RESOURCEID at position 1 and MIBUSED at position 2.
 */
public final class NCMRESOURCESMIBINFO
{
      

    private  NCMRESOURCESMIBINFO()
	{
	}
	public static final String TABLE ="NCMResourcesMIBInfo";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String MIBUSED ="MIBUSED";
	public static final int MIBUSED_IDX =2;
}

package com.adventnet.ncm;

/**
 * Names the NCMResourceConfigFile table, with RESOURCEID at position 1 and FILE_ID at position 2.
 */
public final class NCMRESOURCECONFIGFILE
{
      

    private  NCMRESOURCECONFIGFILE()
	{
	}
	public static final String TABLE ="NCMResourceConfigFile";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String FILE_ID ="FILE_ID";
	public static final int FILE_ID_IDX =2;
}

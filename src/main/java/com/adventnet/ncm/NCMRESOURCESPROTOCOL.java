package com.adventnet.ncm;

/**
 * Names the NCMResourcesProtocol table, with RESOURCEID at position 1 and DEVICEPROTOCOLID at
 * position 2.
 */
public final class NCMRESOURCESPROTOCOL
{
      

    private  NCMRESOURCESPROTOCOL()
	{
	}
	public static final String TABLE ="NCMResourcesProtocol";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String DEVICEPROTOCOLID ="DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX =2;
}

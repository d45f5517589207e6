package com.adventnet.ncm;

/**
 * Names the NCMResourcesProtocolList table, with RESOURCEID at position 1 and PROTOCOLID at
 * position 2.
 */
public final class NCMRESOURCESPROTOCOLLIST
{
      

    private  NCMRESOURCESPROTOCOLLIST()
	{
	}
	public static final String TABLE ="NCMResourcesProtocolList";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String PROTOCOLID ="PROTOCOLID";
	public static final int PROTOCOLID_IDX =2;
}

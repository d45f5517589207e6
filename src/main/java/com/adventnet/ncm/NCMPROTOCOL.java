/*
 * Names the NCMProtocol table, with PROTOCOLID at position 1 and PROTOCOLNAME at position 2.
 */
package com.adventnet.ncm;

public final class NCMPROTOCOL
{
      

    private  NCMPROTOCOL()
	{
	}
	public static final String TABLE ="NCMProtocol";
	public static final String PROTOCOLID ="PROTOCOLID";
	public static final int PROTOCOLID_IDX =1;
	public static final String PROTOCOLNAME ="PROTOCOLNAME";
	public static final int PROTOCOLNAME_IDX =2;
}

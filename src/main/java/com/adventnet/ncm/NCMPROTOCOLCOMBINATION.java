package com.adventnet.ncm;

/**
 * Names the NCMProtocolCombination table and its five columns, each with a 1-based _IDX in
 * declaration order.
 */
public final class NCMPROTOCOLCOMBINATION
{
      

    private  NCMPROTOCOLCOMBINATION()
	{
	}
	public static final String TABLE ="NCMProtocolCombination";
	/**
	 * DEVICEPROTOCOLID is at position 1 here but at 2 in NCMResourcesOperation and
	 * NCMResourcesProtocol, so pair it with this class's index for this table.
	 */
	public static final String DEVICEPROTOCOLID ="DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX =1;
	public static final String DEVICETEMPLATEID ="DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX =2;
	public static final String MANAGEMENTPROTOCOLID ="MANAGEMENTPROTOCOLID";
	public static final int MANAGEMENTPROTOCOLID_IDX =3;
	public static final String TRANSFERPROTOCOLID ="TRANSFERPROTOCOLID";
	public static final int TRANSFERPROTOCOLID_IDX =4;
	public static final String DISPLAYNAME ="DISPLAYNAME";
	public static final int DISPLAYNAME_IDX =5;
}

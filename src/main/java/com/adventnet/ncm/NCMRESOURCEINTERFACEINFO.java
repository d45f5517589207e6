package com.adventnet.ncm;

/**
 * Names the NCMResourceInterfaceInfo table and its thirteen columns, pairing each column-name
 * string with an _IDX holding its 1-based position in declaration order.
 */
public final class NCMRESOURCEINTERFACEINFO
{
      

    private  NCMRESOURCEINTERFACEINFO()
	{
	}
	public static final String TABLE ="NCMResourceInterfaceInfo";
	public static final String RESOURCEINTERFACEID ="RESOURCEINTERFACEID";
	public static final int RESOURCEINTERFACEID_IDX =1;
	/**
	 * RESOURCEID comes second here, after RESOURCEINTERFACEID, so its index is 2 rather than the 1
	 * it has in NCMResource.
	 */
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	public static final String INTERFACENAME ="INTERFACENAME";
	public static final int INTERFACENAME_IDX =3;
	public static final String DESCRIPTION ="DESCRIPTION";
	public static final int DESCRIPTION_IDX =4;
	public static final String IPADDRESS ="IPADDRESS";
	public static final int IPADDRESS_IDX =5;
	/**
	 * The IF-prefixed columns run from IFINDEX at 6 to IFMACADDR at 13 with no gaps, so adding one
	 * among them shifts every later index.
	 */
	public static final String IFINDEX ="IFINDEX";
	public static final int IFINDEX_IDX =6;
	public static final String IFTYPE ="IFTYPE";
	public static final int IFTYPE_IDX =7;
	public static final String IFINSPEED ="IFINSPEED";
	public static final int IFINSPEED_IDX =8;
	public static final String IFOUTSPEED ="IFOUTSPEED";
	public static final int IFOUTSPEED_IDX =9;
	public static final String IFNETMASK ="IFNETMASK";
	public static final int IFNETMASK_IDX =10;
	public static final String IFADMINSTATUS ="IFADMINSTATUS";
	public static final int IFADMINSTATUS_IDX =11;
	public static final String IFOPERSTATUS ="IFOPERSTATUS";
	public static final int IFOPERSTATUS_IDX =12;
	public static final String IFMACADDR ="IFMACADDR";
	public static final int IFMACADDR_IDX =13;
}

package com.adventnet.ncm;

/**
 * Names the NCMResourcesUserInput table and its four columns. PROPERTYNAME and PROPERTYVALUE sit
 * at positions 3 and 4, after RESOURCEID and PROTOCOLID.
 */
public final class NCMRESOURCESUSERINPUT
{
      

    private  NCMRESOURCESUSERINPUT()
	{
	}
	public static final String TABLE ="NCMResourcesUserInput";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String PROTOCOLID ="PROTOCOLID";
	public static final int PROTOCOLID_IDX =2;
	/**
	 * NCMProfileProps uses the same two column names at positions 2 and 3.
	 */
	public static final String PROPERTYNAME ="PROPERTYNAME";
	public static final int PROPERTYNAME_IDX =3;
	public static final String PROPERTYVALUE ="PROPERTYVALUE";
	public static final int PROPERTYVALUE_IDX =4;
}

/*
 * Names the NCMProfileProps table and its three columns, each name string paired with an _IDX
 * constant giving its 1-based position in declaration order.
 */
package com.adventnet.ncm;

public final class NCMPROFILEPROPS
{
      

    private  NCMPROFILEPROPS()
	{
	}
	public static final String TABLE ="NCMProfileProps";
	public static final String PROFILEID ="PROFILEID";
	public static final int PROFILEID_IDX =1;
	public static final String PROPERTYNAME ="PROPERTYNAME";
	public static final int PROPERTYNAME_IDX =2;
	public static final String PROPERTYVALUE ="PROPERTYVALUE";
	public static final int PROPERTYVALUE_IDX =3;
}

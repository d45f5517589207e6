/*
 * Names a three-column property table: an id at 1, a name at 2 and a value at 3, all as
 * compile-time constants.
 */
package com.adventnet.ncm;

public final class NCMCLIENTPROPS
{
    private NCMCLIENTPROPS()
	{
	}

	public static final String TABLE="NCMClientProps";

	/* column constants */
	public static final String PROPERTYID="PROPERTYID";
	public static final int PROPERTYID_IDX=1;

	public static final String PROPERTYNAME="PROPERTYNAME";
	public static final int PROPERTYNAME_IDX=2;

	public static final String PROPERTYVALUE="PROPERTYVALUE";
	public static final int PROPERTYVALUE_IDX=3;

}

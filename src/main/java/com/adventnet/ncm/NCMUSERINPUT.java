/*
 * Holds the table name NCMUserInput plus three column names, each with its position: USERINPUTID
 * 1, PROPERTYNAME 2, PROPERTYVALUE 3.
 */
package com.adventnet.ncm;

public final class NCMUSERINPUT {
	private NCMUSERINPUT(){
	}

	public static final String TABLE = "NCMUserInput";
	public static final String USERINPUTID = "USERINPUTID";
	public static final int USERINPUTID_IDX = 1;

	public static final String PROPERTYNAME = "PROPERTYNAME";
	public static final int PROPERTYNAME_IDX = 2;

	public static final String PROPERTYVALUE = "PROPERTYVALUE";
	public static final int PROPERTYVALUE_IDX = 3;

}

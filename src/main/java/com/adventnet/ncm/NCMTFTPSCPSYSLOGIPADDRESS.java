/*
 * Gives the table name of NCMTftpScpSyslogIpAddress and its two column names, PROPERTYNAME at
 * position 1 and PROPERTYVALUE at position 2.
 */
package com.adventnet.ncm;

public final class NCMTFTPSCPSYSLOGIPADDRESS
{

	private NCMTFTPSCPSYSLOGIPADDRESS(){}
	
	public static final String TABLE = "NCMTftpScpSyslogIpAddress";

	
	public static final String PROPERTYNAME = "PROPERTYNAME";
	public static final int PROPERTYNAME_IDX = 1;
	
	
	public static final String PROPERTYVALUE = "PROPERTYVALUE";
	public static final int PROPERTYVALUE_IDX = 2;
	
}

/*
 * Gives the table name of NCMSyslogFrwdIP and its single column, IPADDRESS, at position 1.
 */
package com.adventnet.ncm;

public final class NCMSYSLOGFRWDIP
{

	private NCMSYSLOGFRWDIP(){}
	
	public static final String TABLE = "NCMSyslogFrwdIP";

	
	public static final String IPADDRESS = "IPADDRESS";
	public static final int IPADDRESS_IDX = 1;
	
}

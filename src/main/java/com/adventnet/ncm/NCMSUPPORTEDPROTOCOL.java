/*
 * Gives the table name of NCMSupportedProtocol and its two column names, DEVICETEMPLATEID at
 * position 1 and PROTOCOLID at position 2.
 */
package com.adventnet.ncm;

public final class NCMSUPPORTEDPROTOCOL
{

	private NCMSUPPORTEDPROTOCOL(){}
	
	public static final String TABLE = "NCMSupportedProtocol";

	
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 1;
	
	
	public static final String PROTOCOLID = "PROTOCOLID";
	public static final int PROTOCOLID_IDX = 2;
	
}

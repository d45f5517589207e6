/*
 * Gives the table name and four column names of NCMSPMBaseMac, with positions 1 to 4 in declared
 * order; the class holds only these constants.
 */
package com.adventnet.ncm;

public final class NCMSPMBASEMAC
{

	/**
	 * Blocks instantiation of this constant holder.
	 */
	private NCMSPMBASEMAC(){}
	
	public static final String TABLE = "NCMSPMBaseMac";

	
	public static final String MACID = "MACID";
	public static final int MACID_IDX = 1;
	
	
	public static final String MACADDRESS = "MACADDRESS";
	public static final int MACADDRESS_IDX = 2;
	
	
	public static final String IPADDRESS = "IPADDRESS";
	public static final int IPADDRESS_IDX = 3;
	
	
	public static final String DNSNAME = "DNSNAME";
	public static final int DNSNAME_IDX = 4;
	
}

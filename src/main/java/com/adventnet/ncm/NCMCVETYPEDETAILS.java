/*
 * Names the NCMCVETypeDetails table and its two columns, TYPEID at position 1 and TYPENAME at 2.
 */
package com.adventnet.ncm;

public final class NCMCVETYPEDETAILS
{
	private NCMCVETYPEDETAILS(){}
	public static final String TABLE = "NCMCVETypeDetails";
	public static final String TYPEID = "TYPEID";
	public static final int TYPEID_IDX = 1;
	public static final String TYPENAME = "TYPENAME";
	public static final int TYPENAME_IDX = 2;
}

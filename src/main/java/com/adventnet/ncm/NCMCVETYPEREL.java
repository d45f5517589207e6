/*
 * Names the NCMCVETypeRel table and its two columns, VULID at position 1 and TYPEID at 2.
 */
package com.adventnet.ncm;

public final class NCMCVETYPEREL
{
	private NCMCVETYPEREL(){}
	public static final String TABLE = "NCMCVETypeRel";
	public static final String VULID = "VULID";
	public static final int VULID_IDX = 1;
	public static final String TYPEID = "TYPEID";
	public static final int TYPEID_IDX = 2;
}

/*
 * Gives the table name and eight column names of NCMSoftwareImage, each paired with a position
 * number from 1 to 8 in declared order; the class holds only constants and has no state or
 * methods.
 */
package com.adventnet.ncm;

public final class NCMSOFTWAREIMAGE
{

	/**
	 * Private, so no instance can be made; callers read the static constants directly.
	 */
	private NCMSOFTWAREIMAGE(){}
	
	public static final String TABLE = "NCMSoftwareImage";

	
	public static final String IMAGEID = "IMAGEID";
	public static final int IMAGEID_IDX = 1;
	
	
	public static final String IMAGENAME = "IMAGENAME";
	public static final int IMAGENAME_IDX = 2;
	
	
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	
	
	public static final String LOCATION = "LOCATION";
	public static final int LOCATION_IDX = 4;
	
	
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 5;
	
	
	public static final String IMAGESIZE = "IMAGESIZE";
	public static final int IMAGESIZE_IDX = 6;
	
	
	public static final String OSVERSION = "OSVERSION";
	public static final int OSVERSION_IDX = 7;
	
	
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final int TIMESTAMP_IDX = 8;
	
}

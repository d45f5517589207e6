/*
 * Holds a table name and five column keys, each with a 1-based index in declaration order, from
 * RESOURCEID at 1 to CONFIG_SOURCE at 5.
 */
package com.adventnet.ncm;

public final class ALCATELROUTER
{
    private ALCATELROUTER(){}
    public static final String TABLE	= "AlcatelRouter";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String LAST_BOOTED_CONFIG	= "LAST_BOOTED_CONFIG";
	public static final int LAST_BOOTED_CONFIG_IDX	= 2;

	/**
	 * BOF keeps its short form as the column key string, and its index is 3.
	 */
	public static final String BOF	= "BOF";
	public static final int BOF_IDX	= 3;

	public static final String IMAGE_SOURCE	= "IMAGE_SOURCE";
	public static final int IMAGE_SOURCE_IDX	= 4;

	public static final String CONFIG_SOURCE	= "CONFIG_SOURCE";
	public static final int CONFIG_SOURCE_IDX	= 5;

}

/*
 * Holds the table name NCMViewDC and five column names with positions 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMVIEWDC {
	private NCMVIEWDC(){
	}

	public static final String TABLE = "NCMViewDC";
	public static final String VIEW_ID = "VIEW_ID";
	public static final int VIEW_ID_IDX = 1;

	public static final String VIEW_NAME = "VIEW_NAME";
	public static final int VIEW_NAME_IDX = 2;

	/**
	 * The two support columns sit side by side at positions 3 and 4, between VIEW_NAME at 2 and
	 * VIEW_FORMAT at 5.
	 */
	public static final String TIME_COMPONENT_SUPPORT = "TIME_COMPONENT_SUPPORT";
	public static final int TIME_COMPONENT_SUPPORT_IDX = 3;

	public static final String DEVICE_COMPONENT_SUPPORT = "DEVICE_COMPONENT_SUPPORT";
	public static final int DEVICE_COMPONENT_SUPPORT_IDX = 4;

	public static final String VIEW_FORMAT = "VIEW_FORMAT";
	public static final int VIEW_FORMAT_IDX = 5;

}

/*
 * Lists the string keys of a table with eight columns, each matched by an int index from 1 to 8 in
 * the order the columns are declared.
 */
package com.adventnet.ncm;

public final class ADVAOPTICALNETWORKING
{
    /**
     * The private constructor keeps outside code from creating instances.
     */
    private ADVAOPTICALNETWORKING(){}
    public static final String TABLE	= "ADVAOPTICALNETWORKING";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String CLEI_CODE	= "CLEI_CODE";
	public static final int CLEI_CODE_IDX	= 2;

	public static final String SOFTWARE_VERSION	= "SOFTWARE_VERSION";
	public static final int SOFTWARE_VERSION_IDX	= 3;

	public static final String HARDWARE_REVISION	= "HARDWARE_REVISION";
	public static final int HARDWARE_REVISION_IDX	= 4;

	public static final String PART_NO	= "PART_NO";
	public static final int PART_NO_IDX	= 5;

	public static final String WAN_TYPE	= "WAN_TYPE";
	public static final int WAN_TYPE_IDX	= 6;

	public static final String PROXY_ARP	= "PROXY_ARP";
	public static final int PROXY_ARP_IDX	= 7;

	/**
	 * SERIAL_PORT is last at index 8, matching the column count.
	 */
	public static final String SERIAL_PORT	= "SERIAL_PORT";
	public static final int SERIAL_PORT_IDX	= 8;

}

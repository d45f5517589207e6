/*
 * Declares a table name and six column keys, each with a 1-based index that tracks declaration
 * order.
 */
package com.adventnet.ncm;

public final class ARUBAWIFISWITCH
{
    private ARUBAWIFISWITCH(){}
    public static final String TABLE	= "ArubaWifiSwitch";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String PROCESSORREV	= "PROCESSORREV";
	public static final int PROCESSORREV_IDX	= 2;

	public static final String DRAMSIZE	= "DRAMSIZE";
	public static final int DRAMSIZE_IDX	= 3;

	public static final String NVRAMSIZE	= "NVRAMSIZE";
	public static final int NVRAMSIZE_IDX	= 4;

	public static final String FLASHSIZE	= "FLASHSIZE";
	public static final int FLASHSIZE_IDX	= 5;

	/**
	 * SYSBOOTSTRAPVERSION is last, at index 6, equal to the number of columns declared.
	 */
	public static final String SYSBOOTSTRAPVERSION	= "SYSBOOTSTRAPVERSION";
	public static final int SYSBOOTSTRAPVERSION_IDX	= 6;

}

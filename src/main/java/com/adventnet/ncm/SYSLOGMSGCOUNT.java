package com.adventnet.ncm;

/** 
 * This class represents the table SyslogMSGCount
 *
 */

public final  class SYSLOGMSGCOUNT 
{
	/**
	 * Holds only constants and cannot be instantiated. ENTRY_ID is the key, COUNT is an int and
	 * UPDATEDAT is a longtzdate. The column name "COUNT" has to be passed as this exact string.
	 */
	private SYSLOGMSGCOUNT()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SyslogMSGCount";

	/**
	* This is a unsigned long field
	* <p>Entry ID</p>
	*isPrimaryKey:: true
	*/
	public static final String ENTRY_ID = "ENTRY_ID";

	/** Column index of the field <code>ENTRY_ID</code> */
	public static final int ENTRY_ID_IDX = 1;

	/**
	* This is a int field
	* <p>Total Number of message per status </p>
	*/
	public static final String COUNT = "COUNT";

	/** Column index of the field <code>COUNT</code> */
	public static final int COUNT_IDX = 2;

	/**
	* This is a longtzdate field
	* <p>Updated At</p>
	*/
	public static final String UPDATEDAT = "UPDATEDAT";

	/** Column index of the field <code>UPDATEDAT</code> */
	public static final int UPDATEDAT_IDX = 3;

}

package com.adventnet.ncm;

/** 
 * This class represents the table OccamSwitch
 *
 */

public final  class OCCAMSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. The table has two columns: the RESOURCEID
	 * key at index 1 and BOARD_NO, an int, at index 2.
	 */
	private OCCAMSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="OccamSwitch";

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this resource</p>
	*isPrimaryKey:: true
	*/
	public static final String RESOURCEID = "RESOURCEID";

	/** Column index of the field <code>RESOURCEID</code> */
	public static final int RESOURCEID_IDX = 1;

	/**
	* This is a int field
	* <p>Board Number of the Device</p>
	*/
	public static final String BOARD_NO = "BOARD_NO";

	/** Column index of the field <code>BOARD_NO</code> */
	public static final int BOARD_NO_IDX = 2;

}

package com.adventnet.ncm;

/** 
 * This class represents the table TelcoSwitch
 *
 */

public final  class TELCOSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. The table has two columns: the RESOURCEID
	 * key at index 1 and ASSEMBLY_NO, a varchar, at index 2.
	 */
	private TELCOSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="TelcoSwitch";

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this resource</p>
	*isPrimaryKey:: true
	*/
	public static final String RESOURCEID = "RESOURCEID";

	/** Column index of the field <code>RESOURCEID</code> */
	public static final int RESOURCEID_IDX = 1;

	/**
	* This is a varchar field
	* <p>Assembly Number of the device</p>
	*/
	public static final String ASSEMBLY_NO = "ASSEMBLY_NO";

	/** Column index of the field <code>ASSEMBLY_NO</code> */
	public static final int ASSEMBLY_NO_IDX = 2;

}

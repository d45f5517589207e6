package com.adventnet.ncm;

/** 
 * This class represents the table NortelBayStackSwitch
 *
 */

public final  class NORTELBAYSTACKSWITCH 
{
	/**
	 * Holds only constants, so the private constructor keeps anyone from creating an instance.
	 * RESOURCEID is the primary key and has index 1; POWER_STATUS follows with index 2. If columns
	 * are reordered, the _IDX values have to change with them.
	 */
	private NORTELBAYSTACKSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="NortelBayStackSwitch";

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this resource</p>
	*isPrimaryKey:: true
	*/
	public static final String RESOURCEID = "RESOURCEID";

	/** Column index of the field <code>RESOURCEID</code> */
	public static final int RESOURCEID_IDX = 1;

	/**
	* This is a unsigned long field
	* <p>Power Status information of the device</p>
	*/
	public static final String POWER_STATUS = "POWER_STATUS";

	/** Column index of the field <code>POWER_STATUS</code> */
	public static final int POWER_STATUS_IDX = 2;

}

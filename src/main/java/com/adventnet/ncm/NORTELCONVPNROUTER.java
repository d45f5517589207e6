package com.adventnet.ncm;

/** 
 * This class represents the table NortelConVPNRouter
 *
 */

public final  class NORTELCONVPNROUTER 
{
	/**
	 * Holds only constants and cannot be instantiated. The column indexes run 1 to 3 in table
	 * order, with RESOURCEID as the key. PROCESSOR and BIOS_VERSION are varchar text fields, not
	 * numbers.
	 */
	private NORTELCONVPNROUTER()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="NortelConVPNRouter";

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
	* <p>Processor Information of the device</p>
	*/
	public static final String PROCESSOR = "PROCESSOR";

	/** Column index of the field <code>PROCESSOR</code> */
	public static final int PROCESSOR_IDX = 2;

	/**
	* This is a varchar field
	* <p>BIOS Version Information of the device</p>
	*/
	public static final String BIOS_VERSION = "BIOS_VERSION";

	/** Column index of the field <code>BIOS_VERSION</code> */
	public static final int BIOS_VERSION_IDX = 3;

}

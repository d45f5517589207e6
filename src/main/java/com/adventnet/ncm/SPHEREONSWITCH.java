package com.adventnet.ncm;

/** 
 * This class represents the table SphereonSwitch
 *
 */

public final  class SPHEREONSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then
	 * EC_LEVEL at 2 and FIRMWARE_VERSION at 3. Both are varchar text fields.
	 */
	private SPHEREONSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SphereonSwitch";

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
	* <p>Version of the Engineering Change</p>
	*/
	public static final String EC_LEVEL = "EC_LEVEL";

	/** Column index of the field <code>EC_LEVEL</code> */
	public static final int EC_LEVEL_IDX = 2;

	/**
	* This is a varchar field
	* <p>Version of the Firmware in the device</p>
	*/
	public static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";

	/** Column index of the field <code>FIRMWARE_VERSION</code> */
	public static final int FIRMWARE_VERSION_IDX = 3;

}

package com.adventnet.ncm;

/** 
 * This class represents the table NortelPWRSwitch
 *
 */

public final  class NORTELPWRSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1. The
	 * hardware, firmware and software versions follow at indexes 2 to 4, in that order, and all
	 * three are varchar. If the order of these columns changes, their _IDX values must be updated
	 * to match.
	 */
	private NORTELPWRSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="NortelPWRSwitch";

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
	* <p>Hardware version of the device</p>
	*/
	public static final String HARDWARE_VERSION = "HARDWARE_VERSION";

	/** Column index of the field <code>HARDWARE_VERSION</code> */
	public static final int HARDWARE_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Firmware version of the device</p>
	*/
	public static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";

	/** Column index of the field <code>FIRMWARE_VERSION</code> */
	public static final int FIRMWARE_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>Software version of the device</p>
	*/
	public static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";

	/** Column index of the field <code>SOFTWARE_VERSION</code> */
	public static final int SOFTWARE_VERSION_IDX = 4;

}

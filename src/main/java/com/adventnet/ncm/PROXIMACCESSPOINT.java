package com.adventnet.ncm;

/** 
 * This class represents the table ProximAccessPoint
 *
 */

public final  class PROXIMACCESSPOINT 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then
	 * HARDWAREVERSION at 2 and BOOTLOADERVERSION at 3. Both are varchar, and their names are
	 * written without underscores, exactly as the column strings are.
	 */
	private PROXIMACCESSPOINT()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="ProximAccessPoint";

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
	* <p>Version of the hardware in the Proxim Access Point Device</p>
	*/
	public static final String HARDWAREVERSION = "HARDWAREVERSION";

	/** Column index of the field <code>HARDWAREVERSION</code> */
	public static final int HARDWAREVERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Version of the Boot Loader in the Proxim Access Point Device</p>
	*/
	public static final String BOOTLOADERVERSION = "BOOTLOADERVERSION";

	/** Column index of the field <code>BOOTLOADERVERSION</code> */
	public static final int BOOTLOADERVERSION_IDX = 3;

}

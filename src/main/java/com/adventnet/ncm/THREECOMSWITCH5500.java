package com.adventnet.ncm;

/** 
 * This class represents the table ThreeComSwitch5500
 *
 */

public final  class THREECOMSWITCH5500 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then
	 * HARDWAREVERSION at 2, BOOTVERSION at 3 and FLASH_SIZE, an int, at 4. These indexes do not
	 * match the ones in THREECOMSWITCH.
	 */
	private THREECOMSWITCH5500()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="ThreeComSwitch5500";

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
	* <p>Hardware Version of the device</p>
	*/
	public static final String HARDWAREVERSION = "HARDWAREVERSION";

	/** Column index of the field <code>HARDWAREVERSION</code> */
	public static final int HARDWAREVERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Boot Version of the device</p>
	*/
	public static final String BOOTVERSION = "BOOTVERSION";

	/** Column index of the field <code>BOOTVERSION</code> */
	public static final int BOOTVERSION_IDX = 3;

	/**
	* This is a int field
	* <p>Flash Size of the device</p>
	*/
	public static final String FLASH_SIZE = "FLASH_SIZE";

	/** Column index of the field <code>FLASH_SIZE</code> */
	public static final int FLASH_SIZE_IDX = 4;

}

package com.adventnet.ncm;

/** 
 * This class represents the table ThreeComSwitch
 *
 */

public final  class THREECOMSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1.
	 * HARDWAREVERSION, BOOTVERSION and PRODUCTNUMBER are varchar, at indexes 2 to 4. DRAM_SIZE at
	 * 5 and FLASH_SIZE at 6 are int. THREECOMSWITCH5500 has no PRODUCTNUMBER or DRAM_SIZE, so its
	 * FLASH_SIZE index is 4, not 6.
	 */
	private THREECOMSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="ThreeComSwitch";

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
	* This is a varchar field
	* <p>Product Number of the device</p>
	*/
	public static final String PRODUCTNUMBER = "PRODUCTNUMBER";

	/** Column index of the field <code>PRODUCTNUMBER</code> */
	public static final int PRODUCTNUMBER_IDX = 4;

	/**
	* This is a int field
	* <p>DRAM Size of the device</p>
	*/
	public static final String DRAM_SIZE = "DRAM_SIZE";

	/** Column index of the field <code>DRAM_SIZE</code> */
	public static final int DRAM_SIZE_IDX = 5;

	/**
	* This is a int field
	* <p>Flash Size of the device</p>
	*/
	public static final String FLASH_SIZE = "FLASH_SIZE";

	/** Column index of the field <code>FLASH_SIZE</code> */
	public static final int FLASH_SIZE_IDX = 6;

}

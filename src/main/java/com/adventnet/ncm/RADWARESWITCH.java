package com.adventnet.ncm;

/** 
 * This class represents the table RadwareSwitch
 *
 */

public final  class RADWARESWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and six
	 * varchar columns follow at indexes 2 to 7. This table has no SOFTWARE_VERSION column, so from
	 * BWM_VERSION onward each index is one lower than in RADWARELINKPROOFSWITCH. For example,
	 * FLASH_SIZE is 7 here but 8 there.
	 */
	private RADWARESWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RadwareSwitch";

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
	public static final String HARDWARE_VERSION = "HARDWARE_VERSION";

	/** Column index of the field <code>HARDWARE_VERSION</code> */
	public static final int HARDWARE_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Band Width Version of the device</p>
	*/
	public static final String BWM_VERSION = "BWM_VERSION";

	/** Column index of the field <code>BWM_VERSION</code> */
	public static final int BWM_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>HMM Version of the device</p>
	*/
	public static final String HMM_VERSION = "HMM_VERSION";

	/** Column index of the field <code>HMM_VERSION</code> */
	public static final int HMM_VERSION_IDX = 4;

	/**
	* This is a varchar field
	* <p>Platform in the device</p>
	*/
	public static final String PLATFORM = "PLATFORM";

	/** Column index of the field <code>PLATFORM</code> */
	public static final int PLATFORM_IDX = 5;

	/**
	* This is a varchar field
	* <p>RAM Size in the device</p>
	*/
	public static final String RAM_SIZE = "RAM_SIZE";

	/** Column index of the field <code>RAM_SIZE</code> */
	public static final int RAM_SIZE_IDX = 6;

	/**
	* This is a varchar field
	* <p>Flash Size of the device</p>
	*/
	public static final String FLASH_SIZE = "FLASH_SIZE";

	/** Column index of the field <code>FLASH_SIZE</code> */
	public static final int FLASH_SIZE_IDX = 7;

}

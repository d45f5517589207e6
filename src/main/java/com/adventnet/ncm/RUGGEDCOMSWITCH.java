package com.adventnet.ncm;

/** 
 * This class represents the table RuggedComSwitch
 *
 */

public final  class RUGGEDCOMSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then
	 * BOOT_SOFTWARE at 2 and MAIN_SOFTWARE at 3. Both are varchar.
	 */
	private RUGGEDCOMSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RuggedComSwitch";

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
	* <p>Boot Software of this device</p>
	*/
	public static final String BOOT_SOFTWARE = "BOOT_SOFTWARE";

	/** Column index of the field <code>BOOT_SOFTWARE</code> */
	public static final int BOOT_SOFTWARE_IDX = 2;

	/**
	* This is a varchar field
	* <p>Main Software of this device</p>
	*/
	public static final String MAIN_SOFTWARE = "MAIN_SOFTWARE";

	/** Column index of the field <code>MAIN_SOFTWARE</code> */
	public static final int MAIN_SOFTWARE_IDX = 3;

}

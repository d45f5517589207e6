package com.adventnet.ncm;

/** 
 * This class represents the table RuijieSwitch
 *
 */

public final  class RUIJIESWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then
	 * HW_VER at 2 and BOOT_VER at 3. Both are varchar, and their names are abbreviated exactly as
	 * the column strings are.
	 */
	private RUIJIESWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RuijieSwitch";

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
	public static final String HW_VER = "HW_VER";

	/** Column index of the field <code>HW_VER</code> */
	public static final int HW_VER_IDX = 2;

	/**
	* This is a varchar field
	* <p>Boot Version of the device</p>
	*/
	public static final String BOOT_VER = "BOOT_VER";

	/** Column index of the field <code>BOOT_VER</code> */
	public static final int BOOT_VER_IDX = 3;

}

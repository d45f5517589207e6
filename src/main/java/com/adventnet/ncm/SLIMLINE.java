package com.adventnet.ncm;

/** 
 * This class represents the table SlimLine
 *
 */

public final  class SLIMLINE 
{
	/**
	 * Holds only constants and cannot be instantiated. BOOTROM_SIZE is varchar but DRAM_SIZE is
	 * int. Even though both are sizes, they must be read and written with different types.
	 */
	private SLIMLINE()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SlimLine";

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
	* <p>The Bootrom size of a device.</p>
	*/
	public static final String BOOTROM_SIZE = "BOOTROM_SIZE";

	/** Column index of the field <code>BOOTROM_SIZE</code> */
	public static final int BOOTROM_SIZE_IDX = 2;

	/**
	* This is a int field
	* <p>The DRAM size of a device.</p>
	*/
	public static final String DRAM_SIZE = "DRAM_SIZE";

	/** Column index of the field <code>DRAM_SIZE</code> */
	public static final int DRAM_SIZE_IDX = 3;

}

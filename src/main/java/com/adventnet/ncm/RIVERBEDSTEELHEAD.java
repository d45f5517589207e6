package com.adventnet.ncm;

/** 
 * This class represents the table RiverbedSteelhead
 *
 */

public final  class RIVERBEDSTEELHEAD 
{
	/**
	 * Holds only constants and cannot be instantiated. MEMORYSIZE sits at index 2 and is varchar,
	 * so it is kept as text rather than as a number.
	 */
	private RIVERBEDSTEELHEAD()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RiverbedSteelhead";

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
	* <p>Memory Size of device</p>
	*/
	public static final String MEMORYSIZE = "MEMORYSIZE";

	/** Column index of the field <code>MEMORYSIZE</code> */
	public static final int MEMORYSIZE_IDX = 2;

}

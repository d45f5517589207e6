package com.adventnet.ncm;

/** 
 * This class represents the table OPMToNCMMapping
 *
 */

public final  class OPMTONCMMAPPING 
{
	/**
	 * Holds only constants and cannot be instantiated. MOID and RESOURCEID are both marked as
	 * primary key, so a row is identified only by the pair of them together.
	 */
	private OPMTONCMMAPPING()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="OPMToNCMMapping";

	/**
	* This is a long field
	* <p>Specifies the unique value that identifies this resource</p>
	*isPrimaryKey:: true
	*/
	public static final String MOID = "MOID";

	/** Column index of the field <code>MOID</code> */
	public static final int MOID_IDX = 1;

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this resource</p>
	*isPrimaryKey:: true
	*/
	public static final String RESOURCEID = "RESOURCEID";

	/** Column index of the field <code>RESOURCEID</code> */
	public static final int RESOURCEID_IDX = 2;

}

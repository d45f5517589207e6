package com.adventnet.ncm;

/** 
 * This class represents the table TippingpointIPS
 *
 */

public final  class TIPPINGPOINTIPS 
{
	/**
	 * Holds only constants and cannot be instantiated. The table has two columns: the RESOURCEID
	 * key at index 1 and VACCINE, a varchar, at index 2.
	 */
	private TIPPINGPOINTIPS()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="TippingpointIPS";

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
	* <p>Digital Vaccine Version of the device</p>
	*/
	public static final String VACCINE = "VACCINE";

	/** Column index of the field <code>VACCINE</code> */
	public static final int VACCINE_IDX = 2;

}

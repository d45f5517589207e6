package com.adventnet.ncm;

/** 
 * This class represents the table PravailAPS
 *
 */

public final  class PRAVAILAPS 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, then BIOS
	 * at 2 and BOARD_MODEL at 3. Both of those are varchar text fields.
	 */
	private PRAVAILAPS()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="PravailAPS";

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
	* <p>BIOS version of the device.</p>
	*/
	public static final String BIOS = "BIOS";

	/** Column index of the field <code>BIOS</code> */
	public static final int BIOS_IDX = 2;

	/**
	* This is a varchar field
	* <p>Board model of the device</p>
	*/
	public static final String BOARD_MODEL = "BOARD_MODEL";

	/** Column index of the field <code>BOARD_MODEL</code> */
	public static final int BOARD_MODEL_IDX = 3;

}

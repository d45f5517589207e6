package com.adventnet.ncm;

/** 
 * This class represents the table NortelSwitchModule
 *
 */

public final  class NORTELSWITCHMODULE 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and four
	 * varchar columns follow at indexes 2 to 5. HARDWARE_REVISION and BOARD_REVISION are separate
	 * columns. FAB_NO's constant name matches its column string "FAB_NO", and any code that looks
	 * it up must use that exact string.
	 */
	private NORTELSWITCHMODULE()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="NortelSwitchModule";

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
	* <p>PCBA Part number of the Device</p>
	*/
	public static final String PCBA_PART_NO = "PCBA_PART_NO";

	/** Column index of the field <code>PCBA_PART_NO</code> */
	public static final int PCBA_PART_NO_IDX = 2;

	/**
	* This is a varchar field
	* <p>FAB Part number of the Device</p>
	*/
	public static final String FAB_NO = "FAB_NO";

	/** Column index of the field <code>FAB_NO</code> */
	public static final int FAB_NO_IDX = 3;

	/**
	* This is a varchar field
	* <p>Hardware Revision of the Device</p>
	*/
	public static final String HARDWARE_REVISION = "HARDWARE_REVISION";

	/** Column index of the field <code>HARDWARE_REVISION</code> */
	public static final int HARDWARE_REVISION_IDX = 4;

	/**
	* This is a varchar field
	* <p>Board Revision of the Device</p>
	*/
	public static final String BOARD_REVISION = "BOARD_REVISION";

	/** Column index of the field <code>BOARD_REVISION</code> */
	public static final int BOARD_REVISION_IDX = 5;

}

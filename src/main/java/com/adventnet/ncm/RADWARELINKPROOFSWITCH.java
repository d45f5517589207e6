package com.adventnet.ncm;

/** 
 * This class represents the table RadwareLinkProofSwitch
 *
 */

public final  class RADWARELINKPROOFSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and
	 * thirteen varchar columns follow at indexes 2 to 14. RAM_SIZE, FLASH_SIZE,
	 * ON_BOARD_FLASH_SIZE and COMPACT_FLASH_SIZE are all stored as text, not as numbers. This
	 * differs from THREECOMSWITCH, where FLASH_SIZE is an int, so the same column name does not
	 * mean the same type across tables. The indexes here also differ from RADWARESWITCH: in this
	 * table PLATFORM is 6, while in RADWARESWITCH it is 5, because SOFTWARE_VERSION sits at 3
	 * here. Any index shared between these two classes is therefore wrong for one of them.
	 */
	private RADWARELINKPROOFSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RadwareLinkProofSwitch";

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
	* <p>Software Version of the device</p>
	*/
	public static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";

	/** Column index of the field <code>SOFTWARE_VERSION</code> */
	public static final int SOFTWARE_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>Band Width Version of the device</p>
	*/
	public static final String BWM_VERSION = "BWM_VERSION";

	/** Column index of the field <code>BWM_VERSION</code> */
	public static final int BWM_VERSION_IDX = 4;

	/**
	* This is a varchar field
	* <p>HMM Version of the device</p>
	*/
	public static final String HMM_VERSION = "HMM_VERSION";

	/** Column index of the field <code>HMM_VERSION</code> */
	public static final int HMM_VERSION_IDX = 5;

	/**
	* This is a varchar field
	* <p>Platform in the device</p>
	*/
	public static final String PLATFORM = "PLATFORM";

	/** Column index of the field <code>PLATFORM</code> */
	public static final int PLATFORM_IDX = 6;

	/**
	* This is a varchar field
	* <p>RAM Size in the device</p>
	*/
	public static final String RAM_SIZE = "RAM_SIZE";

	/** Column index of the field <code>RAM_SIZE</code> */
	public static final int RAM_SIZE_IDX = 7;

	/**
	* This is a varchar field
	* <p>Flash Size of the device</p>
	*/
	public static final String FLASH_SIZE = "FLASH_SIZE";

	/** Column index of the field <code>FLASH_SIZE</code> */
	public static final int FLASH_SIZE_IDX = 8;

	/**
	* This is a varchar field
	* <p>License Key of the device</p>
	*/
	public static final String LICENSE_KEY = "LICENSE_KEY";

	/** Column index of the field <code>LICENSE_KEY</code> */
	public static final int LICENSE_KEY_IDX = 9;

	/**
	* This is a varchar field
	* <p>Type of the Device</p>
	*/
	public static final String TYPE = "TYPE";

	/** Column index of the field <code>TYPE</code> */
	public static final int TYPE_IDX = 10;

	/**
	* This is a varchar field
	* <p>Ports in the device</p>
	*/
	public static final String PORTS = "PORTS";

	/** Column index of the field <code>PORTS</code> */
	public static final int PORTS_IDX = 11;

	/**
	* This is a varchar field
	* <p>Syn App Version of the Device</p>
	*/
	public static final String SYNAPPS_VERS = "SYNAPPS_VERS";

	/** Column index of the field <code>SYNAPPS_VERS</code> */
	public static final int SYNAPPS_VERS_IDX = 12;

	/**
	* This is a varchar field
	* <p>Onboard Flash Size in the device</p>
	*/
	public static final String ON_BOARD_FLASH_SIZE = "ON_BOARD_FLASH_SIZE";

	/** Column index of the field <code>ON_BOARD_FLASH_SIZE</code> */
	public static final int ON_BOARD_FLASH_SIZE_IDX = 13;

	/**
	* This is a varchar field
	* <p>Compact Flash Size in the Device</p>
	*/
	public static final String COMPACT_FLASH_SIZE = "COMPACT_FLASH_SIZE";

	/** Column index of the field <code>COMPACT_FLASH_SIZE</code> */
	public static final int COMPACT_FLASH_SIZE_IDX = 14;

}

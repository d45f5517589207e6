package com.adventnet.ncm;

/** 
 * This class represents the table PacketShaper
 *
 */

public final  class PACKETSHAPER 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and eight
	 * columns follow at indexes 2 to 9. MEMORY is the only int; every other column is varchar.
	 * IMAGEVERSION, FIRMWARE, ACTIVEIMAGE, BACKUPIMAGE and VERSION are five separate version
	 * columns. Reordering any of them means renumbering every _IDX value that comes after it.
	 */
	private PACKETSHAPER()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="PacketShaper";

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
	* <p>UNIT NAME of the packet shaper of the device</p>
	*/
	public static final String UNITNAME = "UNITNAME";

	/** Column index of the field <code>UNITNAME</code> */
	public static final int UNITNAME_IDX = 2;

	/**
	* This is a varchar field
	* <p>CPU Information of the packet shaper of the device</p>
	*/
	public static final String CPUBRAND = "CPUBRAND";

	/** Column index of the field <code>CPUBRAND</code> */
	public static final int CPUBRAND_IDX = 3;

	/**
	* This is a int field
	* <p>MEMORY Information of the packet shaper of the device</p>
	*/
	public static final String MEMORY = "MEMORY";

	/** Column index of the field <code>MEMORY</code> */
	public static final int MEMORY_IDX = 4;

	/**
	* This is a varchar field
	* <p>Image Version Information of the packet shaper of the device</p>
	*/
	public static final String IMAGEVERSION = "IMAGEVERSION";

	/** Column index of the field <code>IMAGEVERSION</code> */
	public static final int IMAGEVERSION_IDX = 5;

	/**
	* This is a varchar field
	* <p>FIRMWARE Image Version Information of the packet shaper of the device</p>
	*/
	public static final String FIRMWARE = "FIRMWARE";

	/** Column index of the field <code>FIRMWARE</code> */
	public static final int FIRMWARE_IDX = 6;

	/**
	* This is a varchar field
	* <p>ACTIVE IMAGE Version Information of the packet shaper of the device</p>
	*/
	public static final String ACTIVEIMAGE = "ACTIVEIMAGE";

	/** Column index of the field <code>ACTIVEIMAGE</code> */
	public static final int ACTIVEIMAGE_IDX = 7;

	/**
	* This is a varchar field
	* <p>BACKUP IMAGE Version Information of the packet shaper of the device</p>
	*/
	public static final String BACKUPIMAGE = "BACKUPIMAGE";

	/** Column index of the field <code>BACKUPIMAGE</code> */
	public static final int BACKUPIMAGE_IDX = 8;

	/**
	* This is a varchar field
	* <p>VERSION of the packet shaper of the device</p>
	*/
	public static final String VERSION = "VERSION";

	/** Column index of the field <code>VERSION</code> */
	public static final int VERSION_IDX = 9;

}

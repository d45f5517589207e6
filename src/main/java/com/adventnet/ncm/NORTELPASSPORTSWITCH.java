package com.adventnet.ncm;

/** 
 * This class represents the table NortelPassportSwitch
 *
 */

public final  class NORTELPASSPORTSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. The table has 21 columns, indexed 1 to 21
	 * in order, and RESOURCEID at index 1 is the only primary key. Each _IDX value gives the
	 * column's position, so adding or removing a column in the middle shifts every later index.
	 * For example, putting a new column before TEMPERATURE would move TEMPERATURE from 21 to 22.
	 * The declared types vary. NUM_OF_SLOTS, NUM_OF_PORTS, DRAMSIZE, HWREV, SYSTEMMTU and the flag
	 * columns GLOBAL_FILTER through WSM_DIRECTMODE are int. TEMPERATURE is double, and the rest
	 * are varchar. HWREV is an int, while HARDWARE_VERSION holds text, so the two are separate
	 * columns and neither can stand in for the other. CLOCKSYCTIME is kept as varchar text, not as
	 * a time type. Its spelling is part of the column name string and has to match that string
	 * exactly. BASEMACADDR and MGMTMACADDR are also stored as text.
	 */
	private NORTELPASSPORTSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="NortelPassportSwitch";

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
	* <p>Boot PROM version of the device</p>
	*/
	public static final String BOOT_PROM_VERSION = "BOOT_PROM_VERSION";

	/** Column index of the field <code>BOOT_PROM_VERSION</code> */
	public static final int BOOT_PROM_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Firmware Information of the device</p>
	*/
	public static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";

	/** Column index of the field <code>FIRMWARE_VERSION</code> */
	public static final int FIRMWARE_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>Hardware Information of the device</p>
	*/
	public static final String HARDWARE_VERSION = "HARDWARE_VERSION";

	/** Column index of the field <code>HARDWARE_VERSION</code> */
	public static final int HARDWARE_VERSION_IDX = 4;

	/**
	* This is a int field
	* <p>Number of Slots available in the device</p>
	*/
	public static final String NUM_OF_SLOTS = "NUM_OF_SLOTS";

	/** Column index of the field <code>NUM_OF_SLOTS</code> */
	public static final int NUM_OF_SLOTS_IDX = 5;

	/**
	* This is a int field
	* <p>Number of Ports available in the device</p>
	*/
	public static final String NUM_OF_PORTS = "NUM_OF_PORTS";

	/** Column index of the field <code>NUM_OF_PORTS</code> */
	public static final int NUM_OF_PORTS_IDX = 6;

	/**
	* This is a int field
	* <p>Size of the Drams in the Device</p>
	*/
	public static final String DRAMSIZE = "DRAMSIZE";

	/** Column index of the field <code>DRAMSIZE</code> */
	public static final int DRAMSIZE_IDX = 7;

	/**
	* This is a varchar field
	* <p>Information about the Primary Power in the Device</p>
	*/
	public static final String PRIMARY_POWER = "PRIMARY_POWER";

	/** Column index of the field <code>PRIMARY_POWER</code> */
	public static final int PRIMARY_POWER_IDX = 8;

	/**
	* This is a varchar field
	* <p>Information about the Secondary Power or the Redundant Power if any in the Device</p>
	*/
	public static final String REDUNDANT_POWER = "REDUNDANT_POWER";

	/** Column index of the field <code>REDUNDANT_POWER</code> */
	public static final int REDUNDANT_POWER_IDX = 9;

	/**
	* This is a varchar field
	* <p>Type of Chassis  in the Device</p>
	*/
	public static final String CHASSIS = "CHASSIS";

	/** Column index of the field <code>CHASSIS</code> */
	public static final int CHASSIS_IDX = 10;

	/**
	* This is a int field
	* <p>Information about the hardware of the device</p>
	*/
	public static final String HWREV = "HWREV";

	/** Column index of the field <code>HWREV</code> */
	public static final int HWREV_IDX = 11;

	/**
	* This is a varchar field
	* <p>Base MAC Address of the DEvice</p>
	*/
	public static final String BASEMACADDR = "BASEMACADDR";

	/** Column index of the field <code>BASEMACADDR</code> */
	public static final int BASEMACADDR_IDX = 12;

	/**
	* This is a varchar field
	* <p>MGMT MAC Address for the Device</p>
	*/
	public static final String MGMTMACADDR = "MGMTMACADDR";

	/** Column index of the field <code>MGMTMACADDR</code> */
	public static final int MGMTMACADDR_IDX = 13;

	/**
	* This is a int field
	* <p>MTU Value for the network medium of the system</p>
	*/
	public static final String SYSTEMMTU = "SYSTEMMTU";

	/** Column index of the field <code>SYSTEMMTU</code> */
	public static final int SYSTEMMTU_IDX = 14;

	/**
	* This is a varchar field
	* <p>Hour Of the System of the Device</p>
	*/
	public static final String CLOCKSYCTIME = "CLOCKSYCTIME";

	/** Column index of the field <code>CLOCKSYCTIME</code> */
	public static final int CLOCKSYCTIME_IDX = 15;

	/**
	* This is a int field
	* <p>Global Filters Are there on Device or not</p>
	*/
	public static final String GLOBAL_FILTER = "GLOBAL_FILTER";

	/** Column index of the field <code>GLOBAL_FILTER</code> */
	public static final int GLOBAL_FILTER_IDX = 16;

	/**
	* This is a int field
	* <p>Vlan Based on Source Mac or not on the Device</p>
	*/
	public static final String VLAN_BY_SRCMAC = "VLAN_BY_SRCMAC";

	/** Column index of the field <code>VLAN_BY_SRCMAC</code> */
	public static final int VLAN_BY_SRCMAC_IDX = 17;

	/**
	* This is a int field
	* <p>Topology Flag in the Device</p>
	*/
	public static final String TOPOLOGY_IP_FLAG = "TOPOLOGY_IP_FLAG";

	/** Column index of the field <code>TOPOLOGY_IP_FLAG</code> */
	public static final int TOPOLOGY_IP_FLAG_IDX = 18;

	/**
	* This is a int field
	* <p>Explicit Congestion Notification Compatibility Information of the Device</p>
	*/
	public static final String ECN_COMPATIB = "ECN_COMPATIB";

	/** Column index of the field <code>ECN_COMPATIB</code> */
	public static final int ECN_COMPATIB_IDX = 19;

	/**
	* This is a int field
	* <p>DIrect Mode of Working Information of the Device</p>
	*/
	public static final String WSM_DIRECTMODE = "WSM_DIRECTMODE";

	/** Column index of the field <code>WSM_DIRECTMODE</code> */
	public static final int WSM_DIRECTMODE_IDX = 20;

	/**
	* This is a double field
	* <p>Temperature Value of the Device</p>
	*/
	public static final String TEMPERATURE = "TEMPERATURE";

	/** Column index of the field <code>TEMPERATURE</code> */
	public static final int TEMPERATURE_IDX = 21;

}

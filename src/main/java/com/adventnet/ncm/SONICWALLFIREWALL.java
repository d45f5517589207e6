package com.adventnet.ncm;

/** 
 * This class represents the table SonicWALLFirewall
 *
 */

public final  class SONICWALLFIREWALL 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and five
	 * varchar columns follow at indexes 2 to 6. SYSTEM_TIME and SYSTEM_UPTIME are stored as text,
	 * not as time or number types. SERIAL_NUMBER is not part of the key, so uniqueness comes only
	 * from RESOURCEID.
	 */
	private SONICWALLFIREWALL()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SonicWALLFirewall";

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
	* <p>ROM Version of the firewall</p>
	*/
	public static final String ROM_VERSION = "ROM_VERSION";

	/** Column index of the field <code>ROM_VERSION</code> */
	public static final int ROM_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Safemode Version of the firewall</p>
	*/
	public static final String SAFEMODE_VERSION = "SAFEMODE_VERSION";

	/** Column index of the field <code>SAFEMODE_VERSION</code> */
	public static final int SAFEMODE_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>Serial Number of the Firewall</p>
	*/
	public static final String SERIAL_NUMBER = "SERIAL_NUMBER";

	/** Column index of the field <code>SERIAL_NUMBER</code> */
	public static final int SERIAL_NUMBER_IDX = 4;

	/**
	* This is a varchar field
	* <p>System Time of the Firewall</p>
	*/
	public static final String SYSTEM_TIME = "SYSTEM_TIME";

	/** Column index of the field <code>SYSTEM_TIME</code> */
	public static final int SYSTEM_TIME_IDX = 5;

	/**
	* This is a varchar field
	* <p>System Uptime of the Firewall</p>
	*/
	public static final String SYSTEM_UPTIME = "SYSTEM_UPTIME";

	/** Column index of the field <code>SYSTEM_UPTIME</code> */
	public static final int SYSTEM_UPTIME_IDX = 6;

}

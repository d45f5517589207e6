package com.adventnet.ncm;

/** 
 * This class represents the table PaloAltoFirewall
 *
 */

public final  class PALOALTOFIREWALL 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1, and seven
	 * varchar version columns follow at indexes 2 to 8. Constant names and column strings match
	 * here; for example, SW_VERSION maps to "SW_VERSION" and AV_VERSION maps to "AV_VERSION".
	 * Inserting a column anywhere in this list shifts the indexes of all the columns after it.
	 */
	private PALOALTOFIREWALL()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="PaloAltoFirewall";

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
	* <p>Software version of the device</p>
	*/
	public static final String SW_VERSION = "SW_VERSION";

	/** Column index of the field <code>SW_VERSION</code> */
	public static final int SW_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>VPN Client version installed in  the device</p>
	*/
	public static final String VPNCLIENT_VER = "VPNCLIENT_VER";

	/** Column index of the field <code>VPNCLIENT_VER</code> */
	public static final int VPNCLIENT_VER_IDX = 3;

	/**
	* This is a varchar field
	* <p>Application version installed  in the device</p>
	*/
	public static final String APP_VERSION = "APP_VERSION";

	/** Column index of the field <code>APP_VERSION</code> */
	public static final int APP_VERSION_IDX = 4;

	/**
	* This is a varchar field
	* <p>Application vulnerability version installed  in the device</p>
	*/
	public static final String AV_VERSION = "AV_VERSION";

	/** Column index of the field <code>AV_VERSION</code> */
	public static final int AV_VERSION_IDX = 5;

	/**
	* This is a varchar field
	* <p>Threat Prevention (IDS/IPS) version of the device</p>
	*/
	public static final String THREAT_VERSION = "THREAT_VERSION";

	/** Column index of the field <code>THREAT_VERSION</code> */
	public static final int THREAT_VERSION_IDX = 6;

	/**
	* This is a varchar field
	* <p>Log database version of the device</p>
	*/
	public static final String LOGDB_VERSION = "LOGDB_VERSION";

	/** Column index of the field <code>LOGDB_VERSION</code> */
	public static final int LOGDB_VERSION_IDX = 7;

	/**
	* This is a varchar field
	* <p>URL filtering version of the device</p>
	*/
	public static final String URL_FILTERING = "URL_FILTERING";

	/** Column index of the field <code>URL_FILTERING</code> */
	public static final int URL_FILTERING_IDX = 8;

}

package com.adventnet.ncm;

/** 
 * This class represents the table SyslogBlockedHosts
 *
 */

public final  class SYSLOGBLOCKEDHOSTS 
{
	/**
	 * Holds only constants and cannot be instantiated. HOST_ID, not HOSTNAME, is the primary key,
	 * so the key does not keep the same HOSTNAME from appearing more than once. ALLOWEDTIME is a
	 * long value.
	 */
	private SYSLOGBLOCKEDHOSTS()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SyslogBlockedHosts";

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this host</p>
	*isPrimaryKey:: true
	*/
	public static final String HOST_ID = "HOST_ID";

	/** Column index of the field <code>HOST_ID</code> */
	public static final int HOST_ID_IDX = 1;

	/**
	* This is a varchar field
	* <p>(IP or Mac) of the host what need to be blocked</p>
	*/
	public static final String HOSTNAME = "HOSTNAME";

	/** Column index of the field <code>HOSTNAME</code> */
	public static final int HOSTNAME_IDX = 2;

	/**
	* This is a long field
	* <p>This is host allowed time</p>
	*/
	public static final String ALLOWEDTIME = "ALLOWEDTIME";

	/** Column index of the field <code>ALLOWEDTIME</code> */
	public static final int ALLOWEDTIME_IDX = 3;

}

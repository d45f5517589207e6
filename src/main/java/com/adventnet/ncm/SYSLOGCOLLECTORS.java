package com.adventnet.ncm;

/** 
 * This class represents the table SyslogCollectors
 *
 */

public final  class SYSLOGCOLLECTORS 
{
	/**
	 * Holds only constants and cannot be instantiated. SYSLOGCOLLECTOR_ID is the key. PORT is an
	 * int, while SYSLOGSERVERNAME and STATUS are varchar. Because the key is only the ID, the key
	 * alone does not prevent two rows with the same name and port.
	 */
	private SYSLOGCOLLECTORS()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SyslogCollectors";

	/**
	* This is a unsigned long field
	* <p>Specifies the unique value that identifies this collector</p>
	*isPrimaryKey:: true
	*/
	public static final String SYSLOGCOLLECTOR_ID = "SYSLOGCOLLECTOR_ID";

	/** Column index of the field <code>SYSLOGCOLLECTOR_ID</code> */
	public static final int SYSLOGCOLLECTOR_ID_IDX = 1;

	/**
	* This is a int field
	* <p>Port of the collector.</p>
	*/
	public static final String PORT = "PORT";

	/** Column index of the field <code>PORT</code> */
	public static final int PORT_IDX = 2;

	/**
	* This is a varchar field
	* <p>DNS Name of the collector.</p>
	*/
	public static final String SYSLOGSERVERNAME = "SYSLOGSERVERNAME";

	/** Column index of the field <code>SYSLOGSERVERNAME</code> */
	public static final int SYSLOGSERVERNAME_IDX = 3;

	/**
	* This is a varchar field
	* <p>Status of the collector</p>
	*/
	public static final String STATUS = "STATUS";

	/** Column index of the field <code>STATUS</code> */
	public static final int STATUS_IDX = 4;

}

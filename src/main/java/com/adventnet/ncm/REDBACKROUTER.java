package com.adventnet.ncm;

/** 
 * This class represents the table RedbackRouter
 *
 */

public final  class REDBACKROUTER 
{
	/**
	 * Holds only constants and cannot be instantiated. RESOURCEID is the key at index 1.
	 * OS_VERSION, BOOTSTRAP_VERSION and MINIKERNEL follow at indexes 2 to 4, and all three are
	 * varchar text fields.
	 */
	private REDBACKROUTER()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RedbackRouter";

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
	* <p>Operating System version of a device</p>
	*/
	public static final String OS_VERSION = "OS_VERSION";

	/** Column index of the field <code>OS_VERSION</code> */
	public static final int OS_VERSION_IDX = 2;

	/**
	* This is a varchar field
	* <p>Boot Strap Version of a device</p>
	*/
	public static final String BOOTSTRAP_VERSION = "BOOTSTRAP_VERSION";

	/** Column index of the field <code>BOOTSTRAP_VERSION</code> */
	public static final int BOOTSTRAP_VERSION_IDX = 3;

	/**
	* This is a varchar field
	* <p>MiniKernel of a device</p>
	*/
	public static final String MINIKERNEL = "MINIKERNEL";

	/** Column index of the field <code>MINIKERNEL</code> */
	public static final int MINIKERNEL_IDX = 4;

}

package com.adventnet.ncm;

/** 
 * This class represents the table PaloAltoPanoramaFirewall
 *
 */

public final  class PALOALTOPANORAMAFIREWALL 
{
	/**
	 * Holds only constants and cannot be instantiated. The table has two columns: the RESOURCEID
	 * key at index 1 and APP_VER, a varchar, at index 2.
	 */
	private PALOALTOPANORAMAFIREWALL()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="PaloAltoPanoramaFirewall";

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
	* <p>Application version of the device</p>
	*/
	public static final String APP_VER = "APP_VER";

	/** Column index of the field <code>APP_VER</code> */
	public static final int APP_VER_IDX = 2;

}

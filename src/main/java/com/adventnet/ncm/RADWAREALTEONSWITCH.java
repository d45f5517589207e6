package com.adventnet.ncm;

/** 
 * This class represents the table RadwareAlteonSwitch
 *
 */

public final  class RADWAREALTEONSWITCH 
{
	/**
	 * Holds only constants and cannot be instantiated. The column string "HW_Order_No" is in mixed
	 * case, unlike the constant name HW_ORDER_NO, so any lookup must use this exact string.
	 */
	private RADWAREALTEONSWITCH()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="RadwareAlteonSwitch";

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
	* <p>HW Order Number of the device</p>
	*/
	public static final String HW_ORDER_NO = "HW_Order_No";

	/** Column index of the field <code>HW_ORDER_NO</code> */
	public static final int HW_ORDER_NO_IDX = 2;

}

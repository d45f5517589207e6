package com.adventnet.ncm;

/** 
 * This class represents the table SchTemplateVariables
 *
 */

public final  class SCHTEMPLATEVARIABLES 
{
	/**
	 * Holds only constants and cannot be instantiated. INSTANCE_ID and CONFKEY together form the
	 * primary key, so a given key can appear only once per instance. CONFVALUE is a clob and can
	 * hold long text.
	 */
	private SCHTEMPLATEVARIABLES()
	{
	}
	/**
	* <p>Name of the table</p>
	*/
	public static final String TABLE="SchTemplateVariables";

	/**
	* This is a long field
	* <p>Instance ID</p>
	*isPrimaryKey:: true
	*/
	public static final String INSTANCE_ID = "INSTANCE_ID";

	/** Column index of the field <code>INSTANCE_ID</code> */
	public static final int INSTANCE_ID_IDX = 1;

	/**
	* This is a varchar field
	* <p>Config Key</p>
	*isPrimaryKey:: true
	*/
	public static final String CONFKEY = "CONFKEY";

	/** Column index of the field <code>CONFKEY</code> */
	public static final int CONFKEY_IDX = 2;

	/**
	* This is a clob field
	* <p>Config Value</p>
	*/
	public static final String CONFVALUE = "CONFVALUE";

	/** Column index of the field <code>CONFVALUE</code> */
	public static final int CONFVALUE_IDX = 3;

}

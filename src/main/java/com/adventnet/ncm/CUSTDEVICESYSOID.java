package com.adventnet.ncm;

/**
 * Holds the name of the CustDeviceSysOID table and its columns with their 1-based indexes. The
 * index values follow the column order SYSOID, MODEL, SERIES, DEVICETEMPLATEID, OSTYPE, so adding
 * or reordering a column means renumbering these.
 */
public final class CUSTDEVICESYSOID 
{
	/**
	 * Private because the class only carries constants and is never instantiated.
	 */
	private CUSTDEVICESYSOID(){}
	
	/**
	 * This string has no doc comment of its own; it must match the stored table name exactly.
	 */
	public static final String TABLE = "CustDeviceSysOID";
	
	/**
	 * The field <code>SYSOID</code> represents the field to store the SYSOID of the custom device.
	 */
	public static final String SYSOID = "SYSOID";
	
	/**
	 * The static constant representing column index of SYSOID in the table.
	 */
	public static final int SYSOID_IDX = 1;
	
	/**
	 * The field <code>MODEL</code> represents the field to store the Model of custom device SYSOID.
	 */
	public static final String MODEL = "MODEL";
	
	/**
	 * The static constant representing column index of MODEL in the table.
	 */
	public static final int MODEL_IDX = 2;
	
	/**
	 * The field <code>SERIES</code> represents the field to store the Series of custom device SYSOID.
	 */
	public static final String SERIES = "SERIES";
	
	/**
	 * The static constant representing column index of SERIES in the table.
	 */
	public static final int SERIES_IDX = 3;
	
	/**
	 * The field <code>DEVICETEMPLATEID</code> represents the field to store the Template ID of custom device SYSOID.
	 */
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	
	/**
	 * The static constant representing column index of DEVICETEMPLATEID in the table.
	 */
	public static final int DEVICETEMPLATEID_IDX = 4;
	
	/**
	 * The field <code>OSTYPE</code> represents the field to store the OS type of custom device SYSOID.
	 */
	public static final String OSTYPE = "OSTYPE";
	
	/**
	 * The static constant representing column index of OSTYPE in the table.
	 */
	public static final int OSTYPE_IDX = 5;
}

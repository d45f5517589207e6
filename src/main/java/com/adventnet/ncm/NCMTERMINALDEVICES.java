/*
 * Gives the table name and thirteen column names of NCMTerminalDevices, with positions 1 to 13 in
 * declared order; the class has constants only, with no state or behaviour.
 */
package com.adventnet.ncm;

public final class NCMTERMINALDEVICES
{

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private NCMTERMINALDEVICES(){}
	
	public static final String TABLE = "NCMTerminalDevices";

	
	public static final String TERMINALDEVICEID = "TERMINALDEVICEID";
	public static final int TERMINALDEVICEID_IDX = 1;
	
	
	public static final String HOSTNAME = "HOSTNAME";
	public static final int HOSTNAME_IDX = 2;
	
	
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 3;
	
	
	public static final String PORT = "PORT";
	public static final int PORT_IDX = 4;
	
	
	public static final String LOGINNAME = "LOGINNAME";
	public static final int LOGINNAME_IDX = 5;
	
	
	/**
	 * PASSWORD names a column; the class stores no password value, only the string used to refer
	 * to that column.
	 */
	public static final String PASSWORD = "PASSWORD";
	public static final int PASSWORD_IDX = 6;
	
	
	public static final String LOGINPROMPT = "LOGINPROMPT";
	public static final int LOGINPROMPT_IDX = 7;
	
	
	public static final String PASSWORDPROMPT = "PASSWORDPROMPT";
	public static final int PASSWORDPROMPT_IDX = 8;
	
	
	public static final String COMMANDPROMPT = "COMMANDPROMPT";
	public static final int COMMANDPROMPT_IDX = 9;
	
	
	/**
	 * TERMINALGROUPID here has the same name string as the first column of
	 * NCMTerminalDeviceGroups, though its index is 10 here and 1 there.
	 */
	public static final String TERMINALGROUPID = "TERMINALGROUPID";
	public static final int TERMINALGROUPID_IDX = 10;
	
	
	public static final String CREATEDBY = "CREATEDBY";
	public static final int CREATEDBY_IDX = 11;
	
	
	public static final String LASTMODIFIEDBY = "LASTMODIFIEDBY";
	public static final int LASTMODIFIEDBY_IDX = 12;
	
	
	public static final String VISIBILITY = "VISIBILITY";
	public static final int VISIBILITY_IDX = 13;
	
}

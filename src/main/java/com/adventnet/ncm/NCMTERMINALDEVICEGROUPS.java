/*
 * Gives the table name of NCMTerminalDeviceGroups and its two column names, TERMINALGROUPID at
 * position 1 and NAME at position 2.
 */
package com.adventnet.ncm;

public final class NCMTERMINALDEVICEGROUPS
{

	private NCMTERMINALDEVICEGROUPS(){}
	
	public static final String TABLE = "NCMTerminalDeviceGroups";

	
	public static final String TERMINALGROUPID = "TERMINALGROUPID";
	public static final int TERMINALGROUPID_IDX = 1;
	
	
	public static final String NAME = "NAME";
	public static final int NAME_IDX = 2;
	
}

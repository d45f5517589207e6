/*
 * Names the credential group table and its three columns, CREDENTIALGROUPID, CREDENTIALGROUPNAME
 * and DESCRIPTION, at indexes 1 to 3.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALGROUP table
public final class NCMCREDENTIALGROUP {
	private NCMCREDENTIALGROUP()
	{
		
	}

	public static final String TABLE = "NCMCredentialGroup";
	/**
	 * This column name also appears at index 2 of the credential value definition holder.
	 */
	public static final String CREDENTIALGROUPID = "CREDENTIALGROUPID";
	public static final int CREDENTIALGROUPID_IDX = 1;
	public static final String CREDENTIALGROUPNAME = "CREDENTIALGROUPNAME";
	public static final int CREDENTIALGROUPNAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;

}

/*
 * Names the credential value definition table and its three columns, DEFINITIONID,
 * CREDENTIALGROUPID and CREDENTIALNAME, at indexes 1 to 3.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALVALUEDEF table 
public final class NCMCREDENTIALVALUEDEF {
	/**
	 * Private so the class is never instantiated.
	 */
	private NCMCREDENTIALVALUEDEF()
	{
	}

	public static final String TABLE = "NCMCredentialValueDef";
	public static final String DEFINITIONID = "DEFINITIONID";
	public static final int DEFINITIONID_IDX = 1;
	public static final String CREDENTIALGROUPID = "CREDENTIALGROUPID";
	public static final int CREDENTIALGROUPID_IDX = 2;
	public static final String CREDENTIALNAME = "CREDENTIALNAME";
	public static final int CREDENTIALNAME_IDX = 3;

}

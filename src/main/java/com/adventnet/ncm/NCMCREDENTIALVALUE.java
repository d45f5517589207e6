/*
 * Names the credential value table and its four columns, CREDENTIALID, RESOURCEID, PROTOCOLID and
 * DEFINITIONID, with indexes 1 to 4.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALVALUE table
public final class NCMCREDENTIALVALUE {
	private NCMCREDENTIALVALUE() {
	}

	public static final String TABLE = "NCMCredentialValue";
	public static final String CREDENTIALID = "CREDENTIALID";
	public static final int CREDENTIALID_IDX = 1;
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 2;
	public static final String PROTOCOLID = "PROTOCOLID";
	public static final int PROTOCOLID_IDX = 3;
	/**
	 * DEFINITIONID is index 4 here but index 1 in the credential value definition holder.
	 */
	public static final String DEFINITIONID = "DEFINITIONID";
	public static final int DEFINITIONID_IDX = 4;

}

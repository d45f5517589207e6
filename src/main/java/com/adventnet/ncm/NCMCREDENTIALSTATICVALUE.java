/*
 * Names the credential static value table and its two columns, CREDENTIALID at index 1 and
 * CREDENTIALVALUE at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALSTATICVALUE table
public final class NCMCREDENTIALSTATICVALUE {
	private NCMCREDENTIALSTATICVALUE() {
	}

	public static final String TABLE = "NCMCredentialStaticValue";
	public static final String CREDENTIALID = "CREDENTIALID";
	public static final int CREDENTIALID_IDX = 1;
	public static final String CREDENTIALVALUE = "CREDENTIALVALUE";
	public static final int CREDENTIALVALUE_IDX = 2;

}

/*
 * Names the credential validity table and its two columns, RESOURCEID at index 1 and VALIDITY at
 * index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALVALIDITY table
public final class NCMCREDENTIALVALIDITY {
	private NCMCREDENTIALVALIDITY() {
	}

	public static final String TABLE = "NCMCredentialValidity";
	public static final String RESOURCEID = "RESOURCEID";
	public static final int RESOURCEID_IDX = 1;
	public static final String VALIDITY = "VALIDITY";
	public static final int VALIDITY_IDX = 2;

}

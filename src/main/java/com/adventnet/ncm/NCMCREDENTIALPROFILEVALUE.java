/*
 * Names the credential profile value table and its three columns, CREDENTIALID, PROFILEID and
 * PROPERTYNAME, with indexes 1 to 3.
 */
package com.adventnet.ncm;

//Table fields that define NCMCREDENTIALPROFILEVALUE table
public final class NCMCREDENTIALPROFILEVALUE {
	private NCMCREDENTIALPROFILEVALUE() {
	}

	public static final String TABLE = "NCMCredentialProfileValue";
	public static final String CREDENTIALID = "CREDENTIALID";
	public static final int CREDENTIALID_IDX = 1;
	/**
	 * PROFILEID sits at index 2 here but at 7 in the credentials rule holder.
	 */
	public static final String PROFILEID = "PROFILEID";
	public static final int PROFILEID_IDX = 2;
	public static final String PROPERTYNAME = "PROPERTYNAME";
	public static final int PROPERTYNAME_IDX = 3;

}

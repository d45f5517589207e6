/*
 * Names table NCM_LDAPUsers and its three columns: USERID at position 1, LDAP_ID at 2 and DN at 3.
 */
package com.adventnet.ncm;

public final class NCM_LDAPUSERS {
	private NCM_LDAPUSERS(){
	}

	public static final String TABLE = "NCM_LDAPUsers";
	public static final String USERID = "USERID";
	public static final int USERID_IDX = 1;

	public static final String LDAP_ID = "LDAP_ID";
	public static final int LDAP_ID_IDX = 2;

	public static final String DN = "DN";
	public static final int DN_IDX = 3;

}

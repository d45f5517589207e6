/*
 * Holds the table name and nine column keys as string constants, each key paired with its 1-based
 * position in declaration order, from LDAP_ID at 1 to STATUS at 9.
 */
package com.adventnet.ncm;

public final class AAALDAPADAPTER
{
    /**
     * The private constructor blocks instantiation; every field is a static constant, so the class
     * is only read through its fields.
     */
    private AAALDAPADAPTER(){}
    public static final String TABLE	= "AaaLDAPAdapter";

	public static final String LDAP_ID	= "LDAP_ID";
	public static final int LDAP_ID_IDX	= 1;

	public static final String PROVIDER_URL	= "PROVIDER_URL";
	public static final int PROVIDER_URL_IDX	= 2;

	public static final String INITIAL_CONTEXT_FACTORY	= "INITIAL_CONTEXT_FACTORY";
	public static final int INITIAL_CONTEXT_FACTORY_IDX	= 3;

	public static final String SECURITY_AUTHENTICATION	= "SECURITY_AUTHENTICATION";
	public static final int SECURITY_AUTHENTICATION_IDX	= 4;

	public static final String SECURITY_PRINCIPAL	= "SECURITY_PRINCIPAL";
	public static final int SECURITY_PRINCIPAL_IDX	= 5;

	public static final String SECURITY_CREDENTIAL	= "SECURITY_CREDENTIAL";
	public static final int SECURITY_CREDENTIAL_IDX	= 6;

	public static final String SEARCH_SUB_CONTEXT	= "SEARCH_SUB_CONTEXT";
	public static final int SEARCH_SUB_CONTEXT_IDX	= 7;

	public static final String SEARCH_FILTER	= "SEARCH_FILTER";
	public static final int SEARCH_FILTER_IDX	= 8;

	/**
	 * STATUS closes the list at index 9, which equals the number of columns declared.
	 */
	public static final String STATUS	= "STATUS";
	public static final int STATUS_IDX	= 9;

}

/*
 * Gives the table name and eleven column names of NCMSSHPrivPubKeys, each with a position from 1
 * to 11 in declared order; the class holds only these constants and no key data itself.
 */
package com.adventnet.ncm;

public final class NCMSSHPRIVPUBKEYS
{

	/**
	 * Private constructor: the class is never instantiated, and only its static fields are read.
	 */
	private NCMSSHPRIVPUBKEYS(){}
	
	public static final String TABLE = "NCMSSHPrivPubKeys";

	
	public static final String PRIVATEKEYID = "PRIVATEKEYID";
	public static final int PRIVATEKEYID_IDX = 1;
	
	
	public static final String KEYNAME = "KEYNAME";
	public static final int KEYNAME_IDX = 2;
	
	
	public static final String PRIVATEKEY = "PRIVATEKEY";
	public static final int PRIVATEKEY_IDX = 3;
	
	
	public static final String PUBLICKEY = "PUBLICKEY";
	public static final int PUBLICKEY_IDX = 4;
	
	
	public static final String PRIVKEYPASSWORD = "PRIVKEYPASSWORD";
	public static final int PRIVKEYPASSWORD_IDX = 5;
	
	
	public static final String FINGERPRINT = "FINGERPRINT";
	public static final int FINGERPRINT_IDX = 6;
	
	
	/**
	 * ENCRYPTION_TYPE and ENCRYPTION_BITS sit next to each other at positions 7 and 8 in the index
	 * order.
	 */
	public static final String ENCRYPTION_TYPE = "ENCRYPTION_TYPE";
	public static final int ENCRYPTION_TYPE_IDX = 7;
	
	
	public static final String ENCRYPTION_BITS = "ENCRYPTION_BITS";
	public static final int ENCRYPTION_BITS_IDX = 8;
	
	
	public static final String COMMENTS = "COMMENTS";
	public static final int COMMENTS_IDX = 9;
	
	
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 10;
	
	
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final int CREATED_TIME_IDX = 11;
	
}

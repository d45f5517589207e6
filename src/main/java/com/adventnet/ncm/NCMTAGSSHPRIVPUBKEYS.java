/*
 * Gives the table name of NCMTagSSHPrivPubKeys and its three column names: ASSOCIATED_ID at
 * position 1, TAG_ID at 2 and PRIVATEKEYID at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGSSHPRIVPUBKEYS
{

	private NCMTAGSSHPRIVPUBKEYS(){}
	
	public static final String TABLE = "NCMTagSSHPrivPubKeys";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String PRIVATEKEYID = "PRIVATEKEYID";
	public static final int PRIVATEKEYID_IDX = 3;
	
}

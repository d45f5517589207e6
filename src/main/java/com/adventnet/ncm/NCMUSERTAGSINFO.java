/*
 * Names table NCMUserTagsInfo and three columns; LOGIN_ID is at position 3 here, unlike the user
 * tables above where it comes first.
 */
package com.adventnet.ncm;

public final class NCMUSERTAGSINFO {
	private NCMUSERTAGSINFO(){
	}

	public static final String TABLE = "NCMUserTagsInfo";
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;

	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;

	public static final String LOGIN_ID = "LOGIN_ID";
	public static final int LOGIN_ID_IDX = 3;

}

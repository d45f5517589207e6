/*
 * Names table NCMUserViewDC and its two columns, ACCOUNT_ID at position 1 and VIEW_ID at 2.
 */
package com.adventnet.ncm;

public final class NCMUSERVIEWDC {
	private NCMUSERVIEWDC(){
	}

	public static final String TABLE = "NCMUserViewDC";
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX = 1;

	public static final String VIEW_ID = "VIEW_ID";
	public static final int VIEW_ID_IDX = 2;

}

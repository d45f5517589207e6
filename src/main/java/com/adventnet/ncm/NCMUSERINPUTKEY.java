/*
 * Names table NCMUserInputKey and its three columns; USERINPUTKEY comes last at position 3, after
 * DEVICEPROTOCOLID at 1 and OPERATIONID at 2.
 */
package com.adventnet.ncm;

public final class NCMUSERINPUTKEY {
	private NCMUSERINPUTKEY(){
	}

	public static final String TABLE = "NCMUserInputKey";
	public static final String DEVICEPROTOCOLID = "DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX = 1;

	public static final String OPERATIONID = "OPERATIONID";
	public static final int OPERATIONID_IDX = 2;

	public static final String USERINPUTKEY = "USERINPUTKEY";
	public static final int USERINPUTKEY_IDX = 3;

}

/*
 * Names table NCM_To_Address and two columns; its NCM_TO_ADDRESS constant shares the class's own
 * name and holds position 2.
 */
package com.adventnet.ncm;

public final class NCM_TO_ADDRESS {
	private NCM_TO_ADDRESS(){
	}

	public static final String TABLE = "NCM_To_Address";
	public static final String NCM_INPUT_ID = "NCM_INPUT_ID";
	public static final int NCM_INPUT_ID_IDX = 1;

	public static final String NCM_TO_ADDRESS = "NCM_TO_ADDRESS";
	public static final int NCM_TO_ADDRESS_IDX = 2;

}

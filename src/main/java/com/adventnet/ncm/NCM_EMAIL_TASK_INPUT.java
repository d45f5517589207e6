/*
 * Names table NCM_Email_Task_Input and its five columns with positions 1 to 5 in declaration
 * order.
 */
package com.adventnet.ncm;

public final class NCM_EMAIL_TASK_INPUT {
	private NCM_EMAIL_TASK_INPUT(){
	}

	public static final String TABLE = "NCM_Email_Task_Input";
	/**
	 * NCM_INPUT_ID is also the first column of NCM_To_Address, where it shares position 1.
	 */
	public static final String NCM_INPUT_ID = "NCM_INPUT_ID";
	public static final int NCM_INPUT_ID_IDX = 1;

	public static final String FROM_ADDRESS = "FROM_ADDRESS";
	public static final int FROM_ADDRESS_IDX = 2;

	public static final String SUBJECT = "SUBJECT";
	public static final int SUBJECT_IDX = 3;

	public static final String MESSAGE = "MESSAGE";
	public static final int MESSAGE_IDX = 4;

	public static final String MSGTYPE = "MSGTYPE";
	public static final int MSGTYPE_IDX = 5;

}

package com.adventnet.ncm;

/**
 * Column constants for "NCMRESTConfigletsExecution". The layout differs from the input and request
 * tables: there is no OPERATION_ID column, OPERATIONID sits at 9, and there is no
 * ACTUAL_POST_JSON_DATA. Shared names therefore fall at different positions, for example API_URL
 * is 5 here but 6 in the other two, so indexes cannot be reused across these classes.
 */
public final class NCMRESTCONFIGLETSEXECUTION {

	/**
	 * The private constructor prevents instantiation.
	 */
	private NCMRESTCONFIGLETSEXECUTION() {
	}

	/**
	 * The indexes run 1 to 12 in declaration order.
	 */
	public static final String TABLE = "NCMRESTConfigletsExecution";

	// Fields

	/**
	 * <p>Field EXECUTION_ID
	 **/
	public static final String EXECUTION_ID = "EXECUTION_ID";
	/**
	 * <p>EXECUTION_ID Field Index.</p>
	 **/
	public static final int EXECUTION_ID_IDX = 1;

	/**
	 * <p>Field OPERATION_NAME
	 **/
	public static final String OPERATION_NAME = "OPERATION_NAME";
	/**
	 * <p>OPERATION_NAME Field Index.</p>
	 **/
	public static final int OPERATION_NAME_IDX = 2;

	/**
	 * <p>Field ACTION
	 **/
	public static final String ACTION = "ACTION";
	/**
	 * <p>ACTION Field Index.</p>
	 **/
	public static final int ACTION_IDX = 3;

	/**
	 * <p>Field REQUEST_TYPE
	 **/
	public static final String REQUEST_TYPE = "REQUEST_TYPE";
	/**
	 * <p>REQUEST_TYPE Field Index.</p>
	 **/
	public static final int REQUEST_TYPE_IDX = 4;

	/**
	 * <p>Field API_URL
	 **/
	public static final String API_URL = "API_URL";
	/**
	 * <p>API_URL Field Index.</p>
	 **/
	public static final int API_URL_IDX = 5;

	/**
	 * <p>Field POST_DATA
	 **/
	public static final String POST_DATA = "POST_DATA";
	/**
	 * <p>POST_DATA Field Index.</p>
	 **/
	public static final int POST_DATA_IDX = 6;

	/**
	 * <p>Field POST_JSON_DATA
	 **/
	public static final String POST_JSON_DATA = "POST_JSON_DATA";
	/**
	 * <p>POST_JSON_DATA Field Index.</p>
	 **/
	public static final int POST_JSON_DATA_IDX = 7;

	/**
	 * <p>Field BACKUP_ENABLED
	 **/
	public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
	/**
	 * <p>BACKUP_ENABLED Field Index.</p>
	 **/
	public static final int BACKUP_ENABLED_IDX = 8;

	/**
	 * <p>Field OPERATIONID
	 **/
	public static final String OPERATIONID = "OPERATIONID";
	/**
	 * <p>OPERATIONID Field Index.</p>
	 **/
	public static final int OPERATIONID_IDX = 9;

	/**
	 * <p>Field INITIAL_JSON_DATA
	 **/
	public static final String INITIAL_JSON_DATA = "INITIAL_JSON_DATA";
	/**
	 * <p>INITIAL_JSON_DATA Field Index.</p>
	 **/
	public static final int INITIAL_JSON_DATA_IDX = 10;

	/**
	 * <p>Field RESPONSE_TYPE
	 **/
	public static final String RESPONSE_TYPE = "RESPONSE_TYPE";
	/**
	 * <p>RESPONSE_TYPE Field Index.</p>
	 **/
	public static final int RESPONSE_TYPE_IDX = 11;

	/**
	 * <p>Field RESPONSE_PATH
	 **/
	public static final String RESPONSE_PATH = "RESPONSE_PATH";
	/**
	 * <p>RESPONSE_PATH Field Index.</p>
	 **/
	public static final int RESPONSE_PATH_IDX = 12;

}

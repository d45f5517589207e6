package com.adventnet.ncm;

/**
 * Column constants for "NCMRESTConfigletRQ". The indexes run 1 to 13 without gaps. Inserting a
 * column means renumbering every later _IDX, or positional reads pick up the wrong field.
 */
public final class NCMRESTCONFIGLETRQ {

	/**
	 * The private constructor keeps this a constants-only holder.
	 */
	private NCMRESTCONFIGLETRQ() {
	}

	/**
	 * From OPERATION_ID onward the positions match NCMRESTCONFIGLETINPUT; for example,
	 * ACTUAL_POST_JSON_DATA is 13 in both.
	 */
	public static final String TABLE = "NCMRESTConfigletRQ";

	// Fields

	/**
	 * <p>Field REQUEST_ID
	 **/
	public static final String REQUEST_ID = "REQUEST_ID";
	/**
	 * <p>REQUEST_ID Field Index.</p>
	 **/
	public static final int REQUEST_ID_IDX = 1;

	/**
	 * <p>Field OPERATION_ID
	 **/
	public static final String OPERATION_ID = "OPERATION_ID";
	/**
	 * <p>OPERATION_ID Field Index.</p>
	 **/
	public static final int OPERATION_ID_IDX = 2;

	/**
	 * <p>Field OPERATION_NAME
	 **/
	public static final String OPERATION_NAME = "OPERATION_NAME";
	/**
	 * <p>OPERATION_NAME Field Index.</p>
	 **/
	public static final int OPERATION_NAME_IDX = 3;

	/**
	 * <p>Field ACTION
	 **/
	public static final String ACTION = "ACTION";
	/**
	 * <p>ACTION Field Index.</p>
	 **/
	public static final int ACTION_IDX = 4;

	/**
	 * <p>Field REQUEST_TYPE
	 **/
	public static final String REQUEST_TYPE = "REQUEST_TYPE";
	/**
	 * <p>REQUEST_TYPE Field Index.</p>
	 **/
	public static final int REQUEST_TYPE_IDX = 5;

	/**
	 * <p>Field API_URL
	 **/
	public static final String API_URL = "API_URL";
	/**
	 * <p>API_URL Field Index.</p>
	 **/
	public static final int API_URL_IDX = 6;

	/**
	 * <p>Field POST_DATA
	 **/
	public static final String POST_DATA = "POST_DATA";
	/**
	 * <p>POST_DATA Field Index.</p>
	 **/
	public static final int POST_DATA_IDX = 7;

	/**
	 * <p>Field POST_JSON_DATA
	 **/
	public static final String POST_JSON_DATA = "POST_JSON_DATA";
	/**
	 * <p>POST_JSON_DATA Field Index.</p>
	 **/
	public static final int POST_JSON_DATA_IDX = 8;

	/**
	 * <p>Field BACKUP_ENABLED
	 **/
	public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
	/**
	 * <p>BACKUP_ENABLED Field Index.</p>
	 **/
	public static final int BACKUP_ENABLED_IDX = 9;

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

	/**
	 * <p>Field ACTUAL_POST_JSON_DATA
	 **/
	public static final String ACTUAL_POST_JSON_DATA = "ACTUAL_POST_JSON_DATA";
	/**
	 * <p>ACTUAL_POST_JSON_DATA Field Index.</p>
	 **/
	public static final int ACTUAL_POST_JSON_DATA_IDX = 13;

}

package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTOPAction table and its twelve columns with their 1-based
 * indexes, from ACTIONID at 1 to RESPONSE_PATH at 12. The indexes are contiguous and follow
 * declaration order, so inserting a column means renumbering every column after it.
 */
public final class DEVICERESTOPACTION {
    /**
     * Private because the class is a constants holder and is never instantiated.
     */
    private DEVICERESTOPACTION() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTOPAction";

    /**
     * The field <code>ACTIONID</code> in the table.
     */
    public static final String ACTIONID = "ACTIONID";

    /**
     * The static constant representing column index of ACTIONID in the table.
     */
    public static final int ACTIONID_IDX = 1;


    /**
     * The field <code>OPERATIONID</code> in the table.
     */
    public static final String OPERATIONID = "OPERATIONID";

    /**
     * The static constant representing column index of OPERATIONID in the table.
     */
    public static final int OPERATIONID_IDX = 2;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 3;


    /**
     * The field <code>KEY</code> in the table.
     */
    public static final String KEY = "KEY";

    /**
     * The static constant representing column index of KEY in the table.
     */
    public static final int KEY_IDX = 4;


    /**
     * The field <code>URL</code> in the table.
     */
    public static final String URL = "URL";

    /**
     * The static constant representing column index of URL in the table.
     */
    public static final int URL_IDX = 5;


    /**
     * The field <code>PLOT_TYPE</code> in the table.
     */
    public static final String PLOT_TYPE = "PLOT_TYPE";

    /**
     * The static constant representing column index of PLOT_TYPE in the table.
     */
    public static final int PLOT_TYPE_IDX = 6;


    /**
     * The field <code>SUBACTIONS</code> in the table.
     */
    public static final String SUBACTIONS = "SUBACTIONS";

    /**
     * The static constant representing column index of SUBACTIONS in the table.
     */
    public static final int SUBACTIONS_IDX = 7;


    /**
     * The field <code>PARAMS</code> in the table.
     */
    public static final String PARAMS = "PARAMS";

    /**
     * The static constant representing column index of PARAMS in the table.
     */
    public static final int PARAMS_IDX = 8;


    /**
     * The field <code>REQUEST_TYPE</code> in the table.
     */
    public static final String REQUEST_TYPE = "REQUEST_TYPE";

    /**
     * The static constant representing column index of REQUEST_TYPE in the table.
     */
    public static final int REQUEST_TYPE_IDX = 9;


    /**
     * The field <code>IS_MAINACTION</code> in the table.
     */
    public static final String IS_MAINACTION = "IS_MAINACTION";

    /**
     * The static constant representing column index of IS_MAINACTION in the table.
     */
    public static final int IS_MAINACTION_IDX = 10;


    /**
     * The field <code>RESPONSE_TYPE</code> in the table.
     */
    public static final String RESPONSE_TYPE = "RESPONSE_TYPE";

    /**
     * The static constant representing column index of RESPONSE_TYPE in the table.
     */
    public static final int RESPONSE_TYPE_IDX = 11;


    /**
     * The field <code>RESPONSE_PATH</code> in the table.
     */
    public static final String RESPONSE_PATH = "RESPONSE_PATH";

    /**
     * The static constant representing column index of RESPONSE_PATH in the table.
     */
    public static final int RESPONSE_PATH_IDX = 12;


}

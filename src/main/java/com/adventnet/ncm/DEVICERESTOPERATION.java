package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTOperation table and its eleven columns with their 1-based
 * indexes, from OPERATIONID at 1 to OPERATION_TYPE at 11. Each name string must match the stored
 * column exactly, and each index must match that column's position.
 */
public final class DEVICERESTOPERATION {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTOPERATION() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTOperation";

    /**
     * The field <code>OPERATIONID</code> in the table.
     */
    public static final String OPERATIONID = "OPERATIONID";

    /**
     * The static constant representing column index of OPERATIONID in the table.
     */
    public static final int OPERATIONID_IDX = 1;


    /**
     * The field <code>TEMPLATEID</code> in the table.
     */
    public static final String TEMPLATEID = "TEMPLATEID";

    /**
     * The static constant representing column index of TEMPLATEID in the table.
     */
    public static final int TEMPLATEID_IDX = 2;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 3;


    /**
     * The field <code>DESCRIPTION</code> in the table.
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * The static constant representing column index of DESCRIPTION in the table.
     */
    public static final int DESCRIPTION_IDX = 4;


    /**
     * The field <code>API_URL</code> in the table.
     */
    public static final String API_URL = "API_URL";

    /**
     * The static constant representing column index of API_URL in the table.
     */
    public static final int API_URL_IDX = 5;


    /**
     * The field <code>REQUEST_TYPE</code> in the table.
     */
    public static final String REQUEST_TYPE = "REQUEST_TYPE";

    /**
     * The static constant representing column index of REQUEST_TYPE in the table.
     */
    public static final int REQUEST_TYPE_IDX = 6;


    /**
     * The field <code>FAVOURITE</code> in the table.
     */
    public static final String FAVOURITE = "FAVOURITE";

    /**
     * The static constant representing column index of FAVOURITE in the table.
     */
    public static final int FAVOURITE_IDX = 7;


    /**
     * The field <code>CREATEDBY</code> in the table.
     */
    public static final String CREATEDBY = "CREATEDBY";

    /**
     * The static constant representing column index of CREATEDBY in the table.
     */
    public static final int CREATEDBY_IDX = 8;


    /**
     * The field <code>LAST_MODIFIED_TIME</code> in the table.
     */
    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";

    /**
     * The static constant representing column index of LAST_MODIFIED_TIME in the table.
     */
    public static final int LAST_MODIFIED_TIME_IDX = 9;


    /**
     * The field <code>COL</code> in the table.
     */
    public static final String COL = "COL";

    /**
     * The static constant representing column index of COL in the table.
     */
    public static final int COL_IDX = 10;


    /**
     * The field <code>OPERATION_TYPE</code> in the table.
     */
    public static final String OPERATION_TYPE = "OPERATION_TYPE";

    /**
     * The static constant representing column index of OPERATION_TYPE in the table.
     */
    public static final int OPERATION_TYPE_IDX = 11;


}

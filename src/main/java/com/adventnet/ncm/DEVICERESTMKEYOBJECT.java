package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTMKeyObject table and its six columns with their 1-based indexes.
 * The strings, including M_KEY_DISPLSAYNAME as it is spelled here, must match the stored column
 * names exactly, so they are not to be renamed on their own.
 */
public final class DEVICERESTMKEYOBJECT {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTMKEYOBJECT() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTMKeyObject";

    /**
     * The field <code>OBJECTID</code> in the table.
     */
    public static final String OBJECTID = "OBJECTID";

    /**
     * The static constant representing column index of OBJECTID in the table.
     */
    public static final int OBJECTID_IDX = 1;


    /**
     * The field <code>OPERATIONID</code> in the table.
     */
    public static final String OPERATIONID = "OPERATIONID";

    /**
     * The static constant representing column index of OPERATIONID in the table.
     */
    public static final int OPERATIONID_IDX = 2;


    /**
     * The field <code>M_KEY_NAME</code> in the table.
     */
    public static final String M_KEY_NAME = "M_KEY_NAME";

    /**
     * The static constant representing column index of M_KEY_NAME in the table.
     */
    public static final int M_KEY_NAME_IDX = 3;


    /**
     * The field <code>M_KEY_DISPLSAYNAME</code> in the table.
     */
    public static final String M_KEY_DISPLSAYNAME = "M_KEY_DISPLSAYNAME";

    /**
     * The static constant representing column index of M_KEY_DISPLSAYNAME in the table.
     */
    public static final int M_KEY_DISPLSAYNAME_IDX = 4;


    /**
     * The field <code>M_KEY_LIST</code> in the table.
     */
    public static final String M_KEY_LIST = "M_KEY_LIST";

    /**
     * The static constant representing column index of M_KEY_LIST in the table.
     */
    public static final int M_KEY_LIST_IDX = 5;


    /**
     * The field <code>M_KEY_DATA</code> in the table.
     */
    public static final String M_KEY_DATA = "M_KEY_DATA";

    /**
     * The static constant representing column index of M_KEY_DATA in the table.
     */
    public static final int M_KEY_DATA_IDX = 6;


}

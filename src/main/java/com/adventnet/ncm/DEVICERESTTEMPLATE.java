package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTTemplate table and its eight columns with their 1-based indexes,
 * from TEMPLATEID at 1 to CONNECTOR at 8. TEMPLATEID has the same name string as the TEMPLATEID
 * columns in DeviceRESTOperation and DeviceRESTParams, but its index there is 2 rather than 1.
 */
public final class DEVICERESTTEMPLATE {
    /**
     * Private because the class is a constants holder and is never instantiated.
     */
    private DEVICERESTTEMPLATE() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTTemplate";

    /**
     * The field <code>TEMPLATEID</code> in the table.
     */
    public static final String TEMPLATEID = "TEMPLATEID";

    /**
     * The static constant representing column index of TEMPLATEID in the table.
     */
    public static final int TEMPLATEID_IDX = 1;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 2;


    /**
     * The field <code>DISPLAYNAME</code> in the table.
     */
    public static final String DISPLAYNAME = "DISPLAYNAME";

    /**
     * The static constant representing column index of DISPLAYNAME in the table.
     */
    public static final int DISPLAYNAME_IDX = 3;


    /**
     * The field <code>DESCRIPTION</code> in the table.
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * The static constant representing column index of DESCRIPTION in the table.
     */
    public static final int DESCRIPTION_IDX = 4;


    /**
     * The field <code>BASE_URL_FORMAT</code> in the table.
     */
    public static final String BASE_URL_FORMAT = "BASE_URL_FORMAT";

    /**
     * The static constant representing column index of BASE_URL_FORMAT in the table.
     */
    public static final int BASE_URL_FORMAT_IDX = 5;


    /**
     * The field <code>VENDOR</code> in the table.
     */
    public static final String VENDOR = "VENDOR";

    /**
     * The static constant representing column index of VENDOR in the table.
     */
    public static final int VENDOR_IDX = 6;


    /**
     * The field <code>BASE_OS_VERSION</code> in the table.
     */
    public static final String BASE_OS_VERSION = "BASE_OS_VERSION";

    /**
     * The static constant representing column index of BASE_OS_VERSION in the table.
     */
    public static final int BASE_OS_VERSION_IDX = 7;


    /**
     * The field <code>CONNECTOR</code> in the table.
     */
    public static final String CONNECTOR = "CONNECTOR";

    /**
     * The static constant representing column index of CONNECTOR in the table.
     */
    public static final int CONNECTOR_IDX = 8;


}

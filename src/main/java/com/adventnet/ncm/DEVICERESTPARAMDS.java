package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTParamDS table and its six columns with their 1-based indexes.
 * PARAMDSID is at 1 and NAME is last at 6, so the name column here is not in the same position as
 * in the other tables of this package.
 */
public final class DEVICERESTPARAMDS {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTPARAMDS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTParamDS";

    /**
     * The field <code>PARAMDSID</code> in the table.
     */
    public static final String PARAMDSID = "PARAMDSID";

    /**
     * The static constant representing column index of PARAMDSID in the table.
     */
    public static final int PARAMDSID_IDX = 1;


    /**
     * The field <code>OPPARAMID</code> in the table.
     */
    public static final String OPPARAMID = "OPPARAMID";

    /**
     * The static constant representing column index of OPPARAMID in the table.
     */
    public static final int OPPARAMID_IDX = 2;


    /**
     * The field <code>DS_DISPLAYNAME</code> in the table.
     */
    public static final String DS_DISPLAYNAME = "DS_DISPLAYNAME";

    /**
     * The static constant representing column index of DS_DISPLAYNAME in the table.
     */
    public static final int DS_DISPLAYNAME_IDX = 3;


    /**
     * The field <code>DS_URL</code> in the table.
     */
    public static final String DS_URL = "DS_URL";

    /**
     * The static constant representing column index of DS_URL in the table.
     */
    public static final int DS_URL_IDX = 4;


    /**
     * The field <code>Q_ORIGIN_KEY</code> in the table.
     */
    public static final String Q_ORIGIN_KEY = "Q_ORIGIN_KEY";

    /**
     * The static constant representing column index of Q_ORIGIN_KEY in the table.
     */
    public static final int Q_ORIGIN_KEY_IDX = 5;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 6;


}

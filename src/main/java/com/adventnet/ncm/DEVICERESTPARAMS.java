package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTParams table and its twelve columns with their 1-based indexes,
 * from PARAMID at 1 to LEVEL at 12. Several column names also appear in DeviceRESTOPParams, but
 * their indexes differ: for example, ORDER is at 11 here and at 14 there. An index must therefore
 * always be taken from the class of the table being read.
 */
public final class DEVICERESTPARAMS {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTPARAMS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTParams";

    /**
     * The field <code>PARAMID</code> in the table.
     */
    public static final String PARAMID = "PARAMID";

    /**
     * The static constant representing column index of PARAMID in the table.
     */
    public static final int PARAMID_IDX = 1;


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
     * The field <code>DISPLAYNAME</code> in the table.
     */
    public static final String DISPLAYNAME = "DISPLAYNAME";

    /**
     * The static constant representing column index of DISPLAYNAME in the table.
     */
    public static final int DISPLAYNAME_IDX = 4;


    /**
     * The field <code>TYPE</code> in the table.
     */
    public static final String TYPE = "TYPE";

    /**
     * The static constant representing column index of TYPE in the table.
     */
    public static final int TYPE_IDX = 5;


    /**
     * The field <code>CATEGORY</code> in the table.
     */
    public static final String CATEGORY = "CATEGORY";

    /**
     * The static constant representing column index of CATEGORY in the table.
     */
    public static final int CATEGORY_IDX = 6;


    /**
     * The field <code>DATA_TYPE</code> in the table.
     */
    public static final String DATA_TYPE = "DATA_TYPE";

    /**
     * The static constant representing column index of DATA_TYPE in the table.
     */
    public static final int DATA_TYPE_IDX = 7;


    /**
     * The field <code>DEPENDENCY</code> in the table.
     */
    public static final String DEPENDENCY = "DEPENDENCY";

    /**
     * The static constant representing column index of DEPENDENCY in the table.
     */
    public static final int DEPENDENCY_IDX = 8;


    /**
     * The field <code>DEFAULT_VALUE</code> in the table.
     */
    public static final String DEFAULT_VALUE = "DEFAULT_VALUE";

    /**
     * The static constant representing column index of DEFAULT_VALUE in the table.
     */
    public static final int DEFAULT_VALUE_IDX = 9;


    /**
     * The field <code>IS_USERINPUT</code> in the table.
     */
    public static final String IS_USERINPUT = "IS_USERINPUT";

    /**
     * The static constant representing column index of IS_USERINPUT in the table.
     */
    public static final int IS_USERINPUT_IDX = 10;


    /**
     * The field <code>ORDER</code> in the table.
     */
    public static final String ORDER = "ORDER";

    /**
     * The static constant representing column index of ORDER in the table.
     */
    public static final int ORDER_IDX = 11;


    /**
     * The field <code>LEVEL</code> in the table.
     */
    public static final String LEVEL = "LEVEL";

    /**
     * The static constant representing column index of LEVEL in the table.
     */
    public static final int LEVEL_IDX = 12;


}

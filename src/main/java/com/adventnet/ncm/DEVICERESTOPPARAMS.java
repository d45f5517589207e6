package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTOPParams table and its sixteen columns with their 1-based
 * indexes, from OPPARAMID at 1 to READONLY at 16. The indexes are contiguous and follow
 * declaration order; removing or inserting a column shifts every later index, so all the _IDX
 * values after it must be updated together.
 */
public final class DEVICERESTOPPARAMS {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTOPPARAMS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTOPParams";

    /**
     * The field <code>OPPARAMID</code> in the table.
     */
    public static final String OPPARAMID = "OPPARAMID";

    /**
     * The static constant representing column index of OPPARAMID in the table.
     */
    public static final int OPPARAMID_IDX = 1;


    /**
     * The field <code>OPPARAMGROUPID</code> in the table.
     */
    public static final String OPPARAMGROUPID = "OPPARAMGROUPID";

    /**
     * The static constant representing column index of OPPARAMGROUPID in the table.
     */
    public static final int OPPARAMGROUPID_IDX = 2;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 3;


    /**
     * The field <code>DISPLAY_NAME</code> in the table.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    /**
     * The static constant representing column index of DISPLAY_NAME in the table.
     */
    public static final int DISPLAY_NAME_IDX = 4;


    /**
     * The field <code>HELP</code> in the table.
     */
    public static final String HELP = "HELP";

    /**
     * The static constant representing column index of HELP in the table.
     */
    public static final int HELP_IDX = 5;


    /**
     * The field <code>DEFAULT_VALUE</code> in the table.
     */
    public static final String DEFAULT_VALUE = "DEFAULT_VALUE";

    /**
     * The static constant representing column index of DEFAULT_VALUE in the table.
     */
    public static final int DEFAULT_VALUE_IDX = 6;


    /**
     * The field <code>MANDATORY</code> in the table.
     */
    public static final String MANDATORY = "MANDATORY";

    /**
     * The static constant representing column index of MANDATORY in the table.
     */
    public static final int MANDATORY_IDX = 7;


    /**
     * The field <code>IS_USERINPUT</code> in the table.
     */
    public static final String IS_USERINPUT = "IS_USERINPUT";

    /**
     * The static constant representing column index of IS_USERINPUT in the table.
     */
    public static final int IS_USERINPUT_IDX = 8;


    /**
     * The field <code>PARAM_TYPE</code> in the table.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * The static constant representing column index of PARAM_TYPE in the table.
     */
    public static final int PARAM_TYPE_IDX = 9;


    /**
     * The field <code>CATEGORY</code> in the table.
     */
    public static final String CATEGORY = "CATEGORY";

    /**
     * The static constant representing column index of CATEGORY in the table.
     */
    public static final int CATEGORY_IDX = 10;


    /**
     * The field <code>DEPENDENCY</code> in the table.
     */
    public static final String DEPENDENCY = "DEPENDENCY";

    /**
     * The static constant representing column index of DEPENDENCY in the table.
     */
    public static final int DEPENDENCY_IDX = 11;


    /**
     * The field <code>DATA_TYPE</code> in the table.
     */
    public static final String DATA_TYPE = "DATA_TYPE";

    /**
     * The static constant representing column index of DATA_TYPE in the table.
     */
    public static final int DATA_TYPE_IDX = 12;


    /**
     * The field <code>PARENT_PARAMID</code> in the table.
     */
    public static final String PARENT_PARAMID = "PARENT_PARAMID";

    /**
     * The static constant representing column index of PARENT_PARAMID in the table.
     */
    public static final int PARENT_PARAMID_IDX = 13;


    /**
     * The field <code>ORDER</code> in the table.
     */
    public static final String ORDER = "ORDER";

    /**
     * The static constant representing column index of ORDER in the table.
     */
    public static final int ORDER_IDX = 14;


    /**
     * The field <code>LEVEL</code> in the table.
     */
    public static final String LEVEL = "LEVEL";

    /**
     * The static constant representing column index of LEVEL in the table.
     */
    public static final int LEVEL_IDX = 15;


    /**
     * The field <code>READONLY</code> in the table.
     */
    public static final String READONLY = "READONLY";

    /**
     * The static constant representing column index of READONLY in the table.
     */
    public static final int READONLY_IDX = 16;


}

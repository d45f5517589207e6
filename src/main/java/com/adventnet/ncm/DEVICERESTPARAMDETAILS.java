package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTParamDetails table and its columns with their 1-based indexes,
 * in the order PARAMDETAILID, OPPARAMID, KEY, VALUE.
 */
public final class DEVICERESTPARAMDETAILS {
    /**
     * Private because the class only carries constants.
     */
    private DEVICERESTPARAMDETAILS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTParamDetails";

    /**
     * The field <code>PARAMDETAILID</code> in the table.
     */
    public static final String PARAMDETAILID = "PARAMDETAILID";

    /**
     * The static constant representing column index of PARAMDETAILID in the table.
     */
    public static final int PARAMDETAILID_IDX = 1;


    /**
     * The field <code>OPPARAMID</code> in the table.
     */
    public static final String OPPARAMID = "OPPARAMID";

    /**
     * The static constant representing column index of OPPARAMID in the table.
     */
    public static final int OPPARAMID_IDX = 2;


    /**
     * The field <code>KEY</code> in the table.
     */
    public static final String KEY = "KEY";

    /**
     * The static constant representing column index of KEY in the table.
     */
    public static final int KEY_IDX = 3;


    /**
     * The field <code>VALUE</code> in the table.
     */
    public static final String VALUE = "VALUE";

    /**
     * The static constant representing column index of VALUE in the table.
     */
    public static final int VALUE_IDX = 4;


}

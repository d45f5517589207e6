package com.adventnet.ncm;

/**
 * Holds the name of the DTRESTParamDetails table and its columns with their 1-based indexes. This
 * table has the same layout as DeviceRESTParamDetails, except that column 2 is PARAMID instead of
 * OPPARAMID.
 */
public final class DTRESTPARAMDETAILS {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DTRESTPARAMDETAILS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DTRESTParamDetails";

    /**
     * The field <code>PARAMDETAILID</code> in the table.
     */
    public static final String PARAMDETAILID = "PARAMDETAILID";

    /**
     * The static constant representing column index of PARAMDETAILID in the table.
     */
    public static final int PARAMDETAILID_IDX = 1;


    /**
     * The field <code>PARAMID</code> in the table.
     */
    public static final String PARAMID = "PARAMID";

    /**
     * The static constant representing column index of PARAMID in the table.
     */
    public static final int PARAMID_IDX = 2;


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

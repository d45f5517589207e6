package com.adventnet.ncm;

/**
 * Holds the name of the DTRESTParamOptions table and its columns with their 1-based indexes. This
 * table has the same layout as DeviceRESTParamOptions, except that column 2 is PARAMID instead of
 * OPPARAMID.
 */
public final class DTRESTPARAMOPTIONS {
    /**
     * Private because only the static constants are used.
     */
    private DTRESTPARAMOPTIONS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DTRESTParamOptions";

    /**
     * The field <code>PARAMOPTIONID</code> in the table.
     */
    public static final String PARAMOPTIONID = "PARAMOPTIONID";

    /**
     * The static constant representing column index of PARAMOPTIONID in the table.
     */
    public static final int PARAMOPTIONID_IDX = 1;


    /**
     * The field <code>PARAMID</code> in the table.
     */
    public static final String PARAMID = "PARAMID";

    /**
     * The static constant representing column index of PARAMID in the table.
     */
    public static final int PARAMID_IDX = 2;


    /**
     * The field <code>OPTION</code> in the table.
     */
    public static final String OPTION = "OPTION";

    /**
     * The static constant representing column index of OPTION in the table.
     */
    public static final int OPTION_IDX = 3;


    /**
     * The field <code>HELP</code> in the table.
     */
    public static final String HELP = "HELP";

    /**
     * The static constant representing column index of HELP in the table.
     */
    public static final int HELP_IDX = 4;


}

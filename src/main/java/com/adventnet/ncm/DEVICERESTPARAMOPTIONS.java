package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTParamOptions table and its columns with their 1-based indexes,
 * in the order PARAMOPTIONID, OPPARAMID, OPTION, HELP.
 */
public final class DEVICERESTPARAMOPTIONS {
    /**
     * Private because only the static constants are used.
     */
    private DEVICERESTPARAMOPTIONS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTParamOptions";

    /**
     * The field <code>PARAMOPTIONID</code> in the table.
     */
    public static final String PARAMOPTIONID = "PARAMOPTIONID";

    /**
     * The static constant representing column index of PARAMOPTIONID in the table.
     */
    public static final int PARAMOPTIONID_IDX = 1;


    /**
     * The field <code>OPPARAMID</code> in the table.
     */
    public static final String OPPARAMID = "OPPARAMID";

    /**
     * The static constant representing column index of OPPARAMID in the table.
     */
    public static final int OPPARAMID_IDX = 2;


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

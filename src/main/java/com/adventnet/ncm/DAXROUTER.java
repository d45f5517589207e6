package com.adventnet.ncm;

/**
 * Holds the name of the DaxRouter table and its four columns with their 1-based indexes.
 * RESOURCEID comes first at index 1, and the other three are numbered 2 to 4 in declaration order.
 */
public final class DAXROUTER {
    /**
     * Private because the class is a constants holder and is never instantiated.
     */
    private DAXROUTER() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DaxRouter";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>HARDWAREVERSION</code> represents Hardware Version of the Device.
     */
    public static final String HARDWAREVERSION = "HARDWAREVERSION";

    /**
     * The static constant representing column index of HARDWAREVERSION in the table.
     */
    public static final int HARDWAREVERSION_IDX = 2;


    /**
     * The field <code>SDRAMSIZE</code> represents SDRAM Size of the Device.
     */
    public static final String SDRAMSIZE = "SDRAMSIZE";

    /**
     * The static constant representing column index of SDRAMSIZE in the table.
     */
    public static final int SDRAMSIZE_IDX = 3;


    /**
     * The field <code>FLASHRAMSIZE</code> represents FLASHRAM Size of the Device.
     */
    public static final String FLASHRAMSIZE = "FLASHRAMSIZE";

    /**
     * The static constant representing column index of FLASHRAMSIZE in the table.
     */
    public static final int FLASHRAMSIZE_IDX = 4;


}

package com.adventnet.ncm;

/**
 * Holds the name of the DaxSwitch table and its columns with their 1-based indexes. RESOURCEID is
 * at 1, HARDWAREVERSION at 2 and BOOTVERSION at 3.
 */
public final class DAXSWITCH {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DAXSWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DaxSwitch";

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
     * The field <code>BOOTVERSION</code> represents Boot Version of the Device.
     */
    public static final String BOOTVERSION = "BOOTVERSION";

    /**
     * The static constant representing column index of BOOTVERSION in the table.
     */
    public static final int BOOTVERSION_IDX = 3;


}

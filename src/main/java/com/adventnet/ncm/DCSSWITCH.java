package com.adventnet.ncm;

/**
 * Holds the name of the DCSSwitch table and its columns with their 1-based indexes. The table name
 * string is in mixed case, while the column strings are in upper case, and each must match the
 * stored name exactly.
 */
public final class DCSSWITCH {
    /**
     * Private because only the static constants are meant to be used.
     */
    private DCSSWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DCSSwitch";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>SW_VERSION</code> represents Software Version of the Device.
     */
    public static final String SW_VERSION = "SW_VERSION";

    /**
     * The static constant representing column index of SW_VERSION in the table.
     */
    public static final int SW_VERSION_IDX = 2;


    /**
     * The field <code>BOOTROM_VERSION</code> represents Bootrom Version of the Device.
     */
    public static final String BOOTROM_VERSION = "BOOTROM_VERSION";

    /**
     * The static constant representing column index of BOOTROM_VERSION in the table.
     */
    public static final int BOOTROM_VERSION_IDX = 3;


    /**
     * The field <code>HW_VERSION</code> represents Hardware Version of the Device.
     */
    public static final String HW_VERSION = "HW_VERSION";

    /**
     * The static constant representing column index of HW_VERSION in the table.
     */
    public static final int HW_VERSION_IDX = 4;


}

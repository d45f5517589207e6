package com.adventnet.ncm;

/**
 * Holds the name of the DLinkSwitch table and its columns with their 1-based indexes. RESOURCEID
 * is at 1, BOOT_PROM_VERSION at 2 and HARDWARE_VERSION at 3.
 */
public final class DLINKSWITCH {
    /**
     * Private because the class only carries constants.
     */
    private DLINKSWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DLinkSwitch";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>BOOT_PROM_VERSION</code> represents Boot PROM Version of the Device.
     */
    public static final String BOOT_PROM_VERSION = "BOOT_PROM_VERSION";

    /**
     * The static constant representing column index of BOOT_PROM_VERSION in the table.
     */
    public static final int BOOT_PROM_VERSION_IDX = 2;


    /**
     * The field <code>HARDWARE_VERSION</code> represents Hardware Version of the Device.
     */
    public static final String HARDWARE_VERSION = "HARDWARE_VERSION";

    /**
     * The static constant representing column index of HARDWARE_VERSION in the table.
     */
    public static final int HARDWARE_VERSION_IDX = 3;


}

package com.adventnet.ncm;

/**
 * Holds the name of the DLinkDESSwitch table and its two columns with their 1-based indexes.
 * RESOURCEID is at 1 and FIRMWARE_VER is at 2.
 */
public final class DLINKDESSWITCH {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DLINKDESSWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DLinkDESSwitch";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>FIRMWARE_VER</code> represents Firmware Version of the Device.
     */
    public static final String FIRMWARE_VER = "FIRMWARE_VER";

    /**
     * The static constant representing column index of FIRMWARE_VER in the table.
     */
    public static final int FIRMWARE_VER_IDX = 2;


}

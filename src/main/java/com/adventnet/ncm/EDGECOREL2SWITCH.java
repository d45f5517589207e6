package com.adventnet.ncm;

/**
 * Holds the name of the EdgeCoreL2Switch table and its columns with their 1-based indexes.
 * RESOURCEID is at 1, HW_VER at 2 and BOOT_VER at 3.
 */
public final class EDGECOREL2SWITCH {
    /**
     * Private because the class is a constants holder and is never instantiated.
     */
    private EDGECOREL2SWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "EdgeCoreL2Switch";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>HW_VER</code> represents Hardware Version of the Device.
     */
    public static final String HW_VER = "HW_VER";

    /**
     * The static constant representing column index of HW_VER in the table.
     */
    public static final int HW_VER_IDX = 2;


    /**
     * The field <code>BOOT_VER</code> represents Boot Version of the Device.
     */
    public static final String BOOT_VER = "BOOT_VER";

    /**
     * The static constant representing column index of BOOT_VER in the table.
     */
    public static final int BOOT_VER_IDX = 3;


}

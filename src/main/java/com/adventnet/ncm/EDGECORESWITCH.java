package com.adventnet.ncm;

/**
 * Holds the name of the EdgeCoreSwitch table and its two columns with their 1-based indexes.
 * RESOURCEID is at 1 and HW_VER is at 2.
 */
public final class EDGECORESWITCH {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private EDGECORESWITCH() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "EdgeCoreSwitch";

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


}

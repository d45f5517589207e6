package com.adventnet.ncm;

/**
 * Holds the name of the CrescendoLoadBalancer table and its column names with their 1-based column
 * indexes. The string values must match the stored table and column names exactly, and each _IDX
 * value must match that column's position.
 */
public final class CRESCENDOLOADBALANCER {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private CRESCENDOLOADBALANCER() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "CrescendoLoadBalancer";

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

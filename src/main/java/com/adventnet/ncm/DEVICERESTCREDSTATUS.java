package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTCredStatus table and its two columns with their 1-based indexes.
 * RESOURCEID is at 1 and STATUS is at 2.
 */
public final class DEVICERESTCREDSTATUS {
    /**
     * Private because only the static constants are used.
     */
    private DEVICERESTCREDSTATUS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTCredStatus";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Resource.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>STATUS</code> Represents the Credential Settings status of the Device.
     */
    public static final String STATUS = "STATUS";

    /**
     * The static constant representing column index of STATUS in the table.
     */
    public static final int STATUS_IDX = 2;


}

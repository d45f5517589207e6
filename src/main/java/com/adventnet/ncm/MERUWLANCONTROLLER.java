/*
 * Names the MeruWLANController table and its six columns, pairing each column name with its
 * position from 1 to 6 in declared order.
 */
package com.adventnet.ncm;

public final class MERUWLANCONTROLLER {
    /**
     * The table name is mixed case, while every column name below is upper case and equal to its
     * constant's name.
     */
    public static final String TABLE = "MeruWLANController";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String SW_VERSON = "SW_VERSON";
    public static final int SW_VERSON_IDX = 2;
    public static final String NW_DEVICE_ID = "NW_DEVICE_ID";
    public static final int NW_DEVICE_ID_IDX = 3;
    public static final String SYSTEM_ID = "SYSTEM_ID";
    public static final int SYSTEM_ID_IDX = 4;
    public static final String CONTROLLER = "CONTROLLER";
    public static final int CONTROLLER_IDX = 5;
    public static final String ALARAM = "ALARAM";
    public static final int ALARAM_IDX = 6;

    private MERUWLANCONTROLLER() {
    }
}

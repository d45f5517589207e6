/*
 * Names the JuniperFabricSwitch table and four of its columns; each string constant is the column
 * name, and the matching _IDX constant is its position, starting at 1 with RESOURCEID.
 */
package com.adventnet.ncm;

public final class JUNIPERFABRICSWITCH {
    public static final String TABLE = "JuniperFabricSwitch";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String MODEL = "MODEL";
    public static final int MODEL_IDX = 2;
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final int SERIAL_NUMBER_IDX = 3;
    public static final String FABRIC_SYSTEM_ID = "FABRIC_SYSTEM_ID";
    public static final int FABRIC_SYSTEM_ID_IDX = 4;

    private JUNIPERFABRICSWITCH() {
    }
}

/*
 * Names the MikrotikRouter table and its five columns, pairing each column name with a position
 * counted from 1; CURRENT_FIRMWARE and UPGRADE_FIRMWARE are separate columns at positions 2 and 3.
 */
package com.adventnet.ncm;

public final class MIKROTIKROUTER {
    public static final String TABLE = "MikrotikRouter";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String CURRENT_FIRMWARE = "CURRENT_FIRMWARE";
    public static final int CURRENT_FIRMWARE_IDX = 2;
    public static final String UPGRADE_FIRMWARE = "UPGRADE_FIRMWARE";
    public static final int UPGRADE_FIRMWARE_IDX = 3;
    public static final String BOARD_NAME = "BOARD_NAME";
    public static final int BOARD_NAME_IDX = 4;
    public static final String ARCHITECTURE = "ARCHITECTURE";
    public static final int ARCHITECTURE_IDX = 5;

    private MIKROTIKROUTER() {
    }
}

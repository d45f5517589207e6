/*
 * Names the JuniperSwitch table with two columns: RESOURCEID at position 1 and MODEL at position
 * 2.
 */
package com.adventnet.ncm;

public final class JUNIPERSWITCH {
    public static final String TABLE = "JuniperSwitch";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String MODEL = "MODEL";
    public static final int MODEL_IDX = 2;

    private JUNIPERSWITCH() {
    }
}

/*
 * Names the JuniperSRX table with two columns: RESOURCEID at position 1 and RELEASE_VER at
 * position 2.
 */
package com.adventnet.ncm;

public final class JUNIPERSRX {
    public static final String TABLE = "JuniperSRX";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String RELEASE_VER = "RELEASE_VER";
    public static final int RELEASE_VER_IDX = 2;

    private JUNIPERSRX() {
    }
}

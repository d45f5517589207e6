/*
 * Names the JuniperMXRouter table, whose only listed column is RESOURCEID at position 1.
 */
package com.adventnet.ncm;

public final class JUNIPERMXROUTER {
    public static final String TABLE = "JuniperMXRouter";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;

    private JUNIPERMXROUTER() {
    }
}

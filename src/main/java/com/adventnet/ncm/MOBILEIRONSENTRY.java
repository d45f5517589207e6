/*
 * Names the MobileIronSentry table with two columns: RESOURCEID at position 1 and BUILD at
 * position 2.
 */
package com.adventnet.ncm;

public final class MOBILEIRONSENTRY {
    public static final String TABLE = "MobileIronSentry";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String BUILD = "BUILD";
    public static final int BUILD_IDX = 2;

    private MOBILEIRONSENTRY() {
    }
}

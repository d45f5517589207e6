/*
 * Names the JuniperLoadBalancer table, with RESOURCEID at position 1 and DX_VERSION at position 2.
 */
package com.adventnet.ncm;

public final class JUNIPERLOADBALANCER {
    public static final String TABLE = "JuniperLoadBalancer";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String DX_VERSION = "DX_VERSION";
    public static final int DX_VERSION_IDX = 2;

    private JUNIPERLOADBALANCER() {
    }
}

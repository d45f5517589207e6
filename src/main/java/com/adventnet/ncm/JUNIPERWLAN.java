/*
 * Names the JuniperWLAN table with two columns: RESOURCEID at position 1 and FLASH at position 2.
 */
package com.adventnet.ncm;

public final class JUNIPERWLAN {
    public static final String TABLE = "JuniperWLAN";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String FLASH = "FLASH";
    public static final int FLASH_IDX = 2;

    private JUNIPERWLAN() {
    }
}

/*
 * Names the HuaweiSwitch table and its six columns, each with a position counted from 1; the
 * columns and positions match HUAWEISSWITCH exactly, and only the table name differs.
 */
package com.adventnet.ncm;

public final class HUAWEISWITCH {
    public static final String TABLE = "HuaweiSwitch";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String BOOTROMVERSION = "BOOTROMVERSION";
    public static final int BOOTROMVERSION_IDX = 2;
    public static final String MEMORY = "MEMORY";
    public static final int MEMORY_IDX = 3;
    public static final String FLASH = "FLASH";
    public static final int FLASH_IDX = 4;
    public static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";
    public static final int SOFTWARE_VERSION_IDX = 5;
    public static final String SW_VERSION_NO = "SW_VERSION_NO";
    public static final int SW_VERSION_NO_IDX = 6;

    /**
     * Private so no code outside the class can create an instance.
     */
    private HUAWEISWITCH() {
    }
}

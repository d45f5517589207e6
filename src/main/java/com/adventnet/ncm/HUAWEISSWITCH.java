/*
 * Holds the name of the HuaweiSSwitch table and, for each of its six columns, the column name
 * paired with its position, numbered from 1 in declared order.
 */
package com.adventnet.ncm;

public final class HUAWEISSWITCH {
    public static final String TABLE = "HuaweiSSwitch";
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
     * The private constructor leaves the class with static constants only, so no instances are
     * ever made from outside it.
     */
    private HUAWEISSWITCH() {
    }
}

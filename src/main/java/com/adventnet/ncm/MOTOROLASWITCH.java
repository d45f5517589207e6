/*
 * Names the MotorolaSwitch table and its eight columns, pairing each column name with a position
 * from 1 to 8.
 */
package com.adventnet.ncm;

public final class MOTOROLASWITCH {
    /**
     * Declared before the constants, unlike in the other classes here; it still only blocks
     * instantiation, and since each _IDX value is a literal, the order of the fields changes no
     * position.
     */
    private MOTOROLASWITCH() {
    }

    public static final String TABLE = "MotorolaSwitch";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String RAM = "RAM";
    public static final int RAM_IDX = 2;
    public static final String IDE = "IDE";
    public static final int IDE_IDX = 3;
    public static final String MODEL = "MODEL";
    public static final int MODEL_IDX = 4;
    public static final String CACHE = "CACHE";
    public static final int CACHE_IDX = 5;
    public static final String CAPACITY = "CAPACITY";
    public static final int CAPACITY_IDX = 6;
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 7;
    public static final String MIB = "MIB";
    public static final int MIB_IDX = 8;
}

/*
 * Names the MiMOMaxPyxis table and its five columns, numbered 1 to 5 from RESOURCEID to
 * CHECKSUM_DATA, the same layout that INSYSMOROS and the other MiMOMax classes declare.
 */
package com.adventnet.ncm;

public final class MIMOMAXPYXIS {
    public static final String TABLE = "MiMOMaxPyxis";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final int SERIAL_NUMBER_IDX = 2;
    public static final String HARDWARE_REVISION = "HARDWARE_REVISION";
    public static final int HARDWARE_REVISION_IDX = 3;
    public static final String CHECKSUM_SYSTEM = "CHECKSUM_SYSTEM";
    public static final int CHECKSUM_SYSTEM_IDX = 4;
    public static final String CHECKSUM_DATA = "CHECKSUM_DATA";
    public static final int CHECKSUM_DATA_IDX = 5;

    private MIMOMAXPYXIS() {
    }
}

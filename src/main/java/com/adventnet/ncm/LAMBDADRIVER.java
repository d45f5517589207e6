/*
 * Names the LambdaDriver table and its four columns, each column name paired with a position
 * counted from 1, so SERIALNUMBER sits at position 4.
 */
package com.adventnet.ncm;

public final class LAMBDADRIVER {
    public static final String TABLE = "LambdaDriver";
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;
    public static final String BOOT_VERSION = "BOOT_VERSION";
    public static final int BOOT_VERSION_IDX = 2;
    public static final String CHASSIS = "CHASSIS";
    public static final int CHASSIS_IDX = 3;
    public static final String SERIALNUMBER = "SERIALNUMBER";
    public static final int SERIALNUMBER_IDX = 4;

    private LAMBDADRIVER() {
    }
}

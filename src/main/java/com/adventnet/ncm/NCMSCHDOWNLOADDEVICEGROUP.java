package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSchDownloadDeviceGroup".</p>
 *
 */
public final class NCMSCHDOWNLOADDEVICEGROUP {

    /**
     * The private constructor prevents instances. This holds the two columns of
     * "NCMSchDownloadDeviceGroup", INSTANCE_ID at 1 and DEVICE_GROUP_ID at 2.
     */
    private NCMSCHDOWNLOADDEVICEGROUP () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSchDownloadDeviceGroup";

    // Fields

    /**
     * <p> Field "INSTANCE_ID".</p>
     *
     **/
    public static final String INSTANCE_ID="INSTANCE_ID";
    /**
     * <p> Index for the field "INSTANCE_ID".</p>
     *
     **/
    public static final int INSTANCE_ID_IDX=1;

    /**
     * <p> Field "DEVICE_GROUP_ID".</p>
     *
     **/
    public static final String DEVICE_GROUP_ID="DEVICE_GROUP_ID";
    /**
     * <p> Index for the field "DEVICE_GROUP_ID".</p>
     *
     **/
    public static final int DEVICE_GROUP_ID_IDX=2;

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleRT".</p>
 *
 */
public final class NCMSCHEDULERT {

    /**
     * The private constructor keeps this constants-only. The two columns are INSTANCE_ID at 1 and
     * REPORT_NAME at 2.
     */
    private NCMSCHEDULERT () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleRT";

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
     * <p> Field "REPORT_NAME".</p>
     *
     **/
    public static final String REPORT_NAME="REPORT_NAME";
    /**
     * <p> Index for the field "REPORT_NAME".</p>
     *
     **/
    public static final int REPORT_NAME_IDX=2;

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleRTTime".</p>
 *
 */
public final class NCMSCHEDULERTTIME {

    /**
     * The private constructor prevents instances. INSTANCE_ID is at 1 and REPORT_DURATION at 2 in
     * "NCMScheduleRTTime".
     */
    private NCMSCHEDULERTTIME () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleRTTime";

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
     * <p> Field "REPORT_DURATION".</p>
     *
     **/
    public static final String REPORT_DURATION="REPORT_DURATION";
    /**
     * <p> Index for the field "REPORT_DURATION".</p>
     *
     **/
    public static final int REPORT_DURATION_IDX=2;

}

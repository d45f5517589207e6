package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleResultAudit".</p>
 *
 */
public final class NCMSCHEDULERESULTAUDIT {

    /**
     * The private constructor prevents instances. There are nine columns, numbered 1 to 9.
     * TOTAL_DEVICES, COMPLETED_DEVICES and FAILED_DEVICES sit next to each other at 5 to 7, so
     * moving one shifts the positions of the others.
     */
    private NCMSCHEDULERESULTAUDIT () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleResultAudit";

    // Fields

    /**
     * <p> Field "AUDIT_ID".</p>
     *
     **/
    public static final String AUDIT_ID="AUDIT_ID";
    /**
     * <p> Index for the field "AUDIT_ID".</p>
     *
     **/
    public static final int AUDIT_ID_IDX=1;

    /**
     * <p> Field "LOGIN_NAME".</p>
     *
     **/
    public static final String LOGIN_NAME="LOGIN_NAME";
    /**
     * <p> Index for the field "LOGIN_NAME".</p>
     *
     **/
    public static final int LOGIN_NAME_IDX=2;

    /**
     * <p> Field "FILEPATH".</p>
     *
     **/
    public static final String FILEPATH="FILEPATH";
    /**
     * <p> Index for the field "FILEPATH".</p>
     *
     **/
    public static final int FILEPATH_IDX=3;

    /**
     * <p> Field "SCHEDULE_KEY".</p>
     *
     **/
    public static final String SCHEDULE_KEY="SCHEDULE_KEY";
    /**
     * <p> Index for the field "SCHEDULE_KEY".</p>
     *
     **/
    public static final int SCHEDULE_KEY_IDX=4;

    /**
     * <p> Field "TOTAL_DEVICES".</p>
     *
     **/
    public static final String TOTAL_DEVICES="TOTAL_DEVICES";
    /**
     * <p> Index for the field "TOTAL_DEVICES".</p>
     *
     **/
    public static final int TOTAL_DEVICES_IDX=5;

    /**
     * <p> Field "COMPLETED_DEVICES".</p>
     *
     **/
    public static final String COMPLETED_DEVICES="COMPLETED_DEVICES";
    /**
     * <p> Index for the field "COMPLETED_DEVICES".</p>
     *
     **/
    public static final int COMPLETED_DEVICES_IDX=6;

    /**
     * <p> Field "FAILED_DEVICES".</p>
     *
     **/
    public static final String FAILED_DEVICES="FAILED_DEVICES";
    /**
     * <p> Index for the field "FAILED_DEVICES".</p>
     *
     **/
    public static final int FAILED_DEVICES_IDX=7;

    /**
     * <p> Field "SCHEDULE_RUNNING_STATUS".</p>
     *
     **/
    public static final String SCHEDULE_RUNNING_STATUS="SCHEDULE_RUNNING_STATUS";
    /**
     * <p> Index for the field "SCHEDULE_RUNNING_STATUS".</p>
     *
     **/
    public static final int SCHEDULE_RUNNING_STATUS_IDX=8;

    /**
     * <p> Field "SCHEDULE_END_TIME".</p>
     *
     **/
    public static final String SCHEDULE_END_TIME="SCHEDULE_END_TIME";
    /**
     * <p> Index for the field "SCHEDULE_END_TIME".</p>
     *
     **/
    public static final int SCHEDULE_END_TIME_IDX=9;

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSchedule".</p>
 *
 */
public final class NCMSCHEDULE {

    /**
     * The private constructor prevents instances. The ten columns of "NCMSchedule" are numbered 1
     * to 10. The last three (IS_CENTRAL, IS_PUBLIC, CENTRAL_STATUS) follow SKIP_MAIL at 7, so new
     * columns belong after index 10 so that earlier positions do not shift.
     */
    private NCMSCHEDULE () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSchedule";

    // Fields

    /**
     * <p> Field "SCHEDULE_ID".</p>
     *
     **/
    public static final String SCHEDULE_ID="SCHEDULE_ID";
    /**
     * <p> Index for the field "SCHEDULE_ID".</p>
     *
     **/
    public static final int SCHEDULE_ID_IDX=1;

    /**
     * <p> Field "LOGIN_ID".</p>
     *
     **/
    public static final String LOGIN_ID="LOGIN_ID";
    /**
     * <p> Index for the field "LOGIN_ID".</p>
     *
     **/
    public static final int LOGIN_ID_IDX=2;

    /**
     * <p> Field "TASK_TYPE".</p>
     *
     **/
    public static final String TASK_TYPE="TASK_TYPE";
    /**
     * <p> Index for the field "TASK_TYPE".</p>
     *
     **/
    public static final int TASK_TYPE_IDX=3;

    /**
     * <p> Field "RECURRENCE_TYPE".</p>
     *
     **/
    public static final String RECURRENCE_TYPE="RECURRENCE_TYPE";
    /**
     * <p> Index for the field "RECURRENCE_TYPE".</p>
     *
     **/
    public static final int RECURRENCE_TYPE_IDX=4;

    /**
     * <p> Field "RECURRENCE_DETAILS".</p>
     *
     **/
    public static final String RECURRENCE_DETAILS="RECURRENCE_DETAILS";
    /**
     * <p> Index for the field "RECURRENCE_DETAILS".</p>
     *
     **/
    public static final int RECURRENCE_DETAILS_IDX=5;

    /**
     * <p> Field "LAST_MODIFIED_BY".</p>
     *
     **/
    public static final String LAST_MODIFIED_BY="LAST_MODIFIED_BY";
    /**
     * <p> Index for the field "LAST_MODIFIED_BY".</p>
     *
     **/
    public static final int LAST_MODIFIED_BY_IDX=6;

    /**
     * <p> Field "SKIP_MAIL".</p>
     *
     **/
    public static final String SKIP_MAIL="SKIP_MAIL";
    /**
     * <p> Index for the field "SKIP_MAIL".</p>
     *
     **/
    public static final int SKIP_MAIL_IDX=7;
    
    /**
     * <p> Field "IS_CENTRAL".</p>
     *
     **/
    public static final String IS_CENTRAL="IS_CENTRAL";
    /**
     * <p> Index for the field "IS_CENTRAL".</p>
     *
     **/
    public static final int IS_CENTRAL_IDX=8;
    
    /**
     * <p> Field "IS_PUBLIC".</p>
     *
     **/
    public static final String IS_PUBLIC="IS_PUBLIC";
    /**
     * <p> Index for the field "IS_PUBLIC".</p>
     *
     **/
    public static final int IS_PUBLIC_IDX=9; 
    
    /**
     * <p> Field "CENTRAL_STATUS".</p>
     *
     **/
    public static final String CENTRAL_STATUS="CENTRAL_STATUS";
    /**
     * <p> Index for the field "CENTRAL_STATUS".</p>
     *
     **/
    public static final int CENTRAL_STATUS_IDX=10; 
}

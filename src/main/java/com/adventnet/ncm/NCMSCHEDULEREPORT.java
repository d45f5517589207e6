package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleReport".</p>
 *
 */
public final class NCMSCHEDULEREPORT {

    /**
     * The private constructor prevents instances. "NCMScheduleReport" exposes just one column,
     * INSTANCE_ID, at index 1.
     */
    private NCMSCHEDULEREPORT () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleReport";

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

}

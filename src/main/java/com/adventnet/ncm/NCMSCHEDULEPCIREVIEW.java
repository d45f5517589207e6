package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSchedulePCIReview".</p>
 *
 */
public final class NCMSCHEDULEPCIREVIEW {

    /**
     * The private constructor keeps this constants-only. There are two columns: INSTANCE_ID at 1
     * and REVIEWER_ID at 2.
     */
    private NCMSCHEDULEPCIREVIEW () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSchedulePCIReview";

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
     * <p> Field "REVIEWER_ID".</p>
     *
     **/
    public static final String REVIEWER_ID="REVIEWER_ID";
    /**
     * <p> Index for the field "REVIEWER_ID".</p>
     *
     **/
    public static final int REVIEWER_ID_IDX=2;

}

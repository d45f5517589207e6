package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleTemplate".</p>
 *
 */
public final class NCMSCHEDULETEMPLATE {

    /**
     * The private constructor prevents instances. BACKUP_ENABLED is third here, at index 3, unlike
     * its positions in the REST configlet classes, so its index is specific to this table.
     */
    private NCMSCHEDULETEMPLATE () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleTemplate";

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
     * <p> Field "TEMPLATE_ID".</p>
     *
     **/
    public static final String TEMPLATE_ID="TEMPLATE_ID";
    /**
     * <p> Index for the field "TEMPLATE_ID".</p>
     *
     **/
    public static final int TEMPLATE_ID_IDX=2;
    
    /**
     * <p> Field "BACKUP_ENABLED".</p>
     *
     **/
    public static final String BACKUP_ENABLED="BACKUP_ENABLED";
    /**
     * <p> Index for the field "BACKUP_ENABLED".</p>
     *
     **/
    public static final int BACKUP_ENABLED_IDX=3;    

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSchDownloadCriteria".</p>
 *
 */
public final class NCMSCHDOWNLOADCRITERIA {

    /**
     * The private constructor prevents instances. INSTANCE_ID at 1 and QUERYID at 2 are the only
     * columns, so any new column would take index 3.
     */
    private NCMSCHDOWNLOADCRITERIA () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSchDownloadCriteria";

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
     * <p> Field "QUERYID".</p>
     *
     **/
    public static final String QUERYID="QUERYID";
    /**
     * <p> Index for the field "QUERYID".</p>
     *
     **/
    public static final int QUERYID_IDX=2;

}

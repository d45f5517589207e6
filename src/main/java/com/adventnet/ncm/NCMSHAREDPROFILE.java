package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSharedProfile".</p>
 *
 */
public final class NCMSHAREDPROFILE {

    /**
     * The private constructor prevents instances. PROFILEID, PROFILENAME, DESCRIPTION and
     * ISSNMPPROFILE are positions 1 to 4 of "NCMSharedProfile".
     */
    private NCMSHAREDPROFILE () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSharedProfile";

    // Fields

    /**
     * <p> Field "PROFILEID".</p>
     *
     **/
    public static final String PROFILEID="PROFILEID";
    /**
     * <p> Index for the field "PROFILEID".</p>
     *
     **/
    public static final int PROFILEID_IDX=1;

    /**
     * <p> Field "PROFILENAME".</p>
     *
     **/
    public static final String PROFILENAME="PROFILENAME";
    /**
     * <p> Index for the field "PROFILENAME".</p>
     *
     **/
    public static final int PROFILENAME_IDX=2;

    /**
     * <p> Field "DESCRIPTION".</p>
     *
     **/
    public static final String DESCRIPTION="DESCRIPTION";
    /**
     * <p> Index for the field "DESCRIPTION".</p>
     *
     **/
    public static final int DESCRIPTION_IDX=3;

    /**
     * <p> Field "ISSNMPPROFILE".</p>
     *
     **/
    public static final String ISSNMPPROFILE="ISSNMPPROFILE";
    /**
     * <p> Index for the field "ISSNMPPROFILE".</p>
     *
     **/
    public static final int ISSNMPPROFILE_IDX=4;

}

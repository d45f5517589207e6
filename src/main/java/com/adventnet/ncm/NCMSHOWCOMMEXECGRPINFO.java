package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMShowCommExecGrpInfo".</p>
 *
 */
public final class NCMSHOWCOMMEXECGRPINFO {

    /**
     * The private constructor prevents instances. There are five columns, numbered 1 to 5 in
     * declaration order; RECORDID is last, at 5.
     */
    private NCMSHOWCOMMEXECGRPINFO () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMShowCommExecGrpInfo";

    // Fields

    /**
     * <p> Field "SHOWCOMMEXECGRPID".</p>
     *
     **/
    public static final String SHOWCOMMEXECGRPID="SHOWCOMMEXECGRPID";
    /**
     * <p> Index for the field "SHOWCOMMEXECGRPID".</p>
     *
     **/
    public static final int SHOWCOMMEXECGRPID_IDX=1;

    /**
     * <p> Field "PERSONALITYID".</p>
     *
     **/
    public static final String PERSONALITYID="PERSONALITYID";
    /**
     * <p> Index for the field "PERSONALITYID".</p>
     *
     **/
    public static final int PERSONALITYID_IDX=2;

    /**
     * <p> Field "MODEL".</p>
     *
     **/
    public static final String MODEL="MODEL";
    /**
     * <p> Index for the field "MODEL".</p>
     *
     **/
    public static final int MODEL_IDX=3;

    /**
     * <p> Field "EXECUTIONGROUPID".</p>
     *
     **/
    public static final String EXECUTIONGROUPID="EXECUTIONGROUPID";
    /**
     * <p> Index for the field "EXECUTIONGROUPID".</p>
     *
     **/
    public static final int EXECUTIONGROUPID_IDX=4;

    /**
     * <p> Field "RECORDID".</p>
     *
     **/
    public static final String RECORDID="RECORDID";
    /**
     * <p> Index for the field "RECORDID".</p>
     *
     **/
    public static final int RECORDID_IDX=5;

}

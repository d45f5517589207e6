package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSecurityKeyDetails".</p>
 *
 */
public final class NCMSECURITYKEYDETAILS {

    /**
     * The private constructor prevents instances. The constants here are only column-name strings;
     * PRIVATE_KEY at 4 and PUBLIC_KEY at 5 hold no key material themselves.
     */
    private NCMSECURITYKEYDETAILS () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSecurityKeyDetails";

    // Fields

    /**
     * <p> Field "ID".</p>
     *
     **/
    public static final String ID="ID";
    /**
     * <p> Index for the field "ID".</p>
     *
     **/
    public static final int ID_IDX=1;

    /**
     * <p> Field "MODULENAME".</p>
     *
     **/
    public static final String MODULENAME="MODULENAME";
    /**
     * <p> Index for the field "MODULENAME".</p>
     *
     **/
    public static final int MODULENAME_IDX=2;

    /**
     * <p> Field "FUNCTIONALITY".</p>
     *
     **/
    public static final String FUNCTIONALITY="FUNCTIONALITY";
    /**
     * <p> Index for the field "FUNCTIONALITY".</p>
     *
     **/
    public static final int FUNCTIONALITY_IDX=3;

    /**
     * <p> Field "PRIVATE_KEY".</p>
     *
     **/
    public static final String PRIVATE_KEY="PRIVATE_KEY";
    /**
     * <p> Index for the field "PRIVATE_KEY".</p>
     *
     **/
    public static final int PRIVATE_KEY_IDX=4;

    /**
     * <p> Field "PUBLIC_KEY".</p>
     *
     **/
    public static final String PUBLIC_KEY="PUBLIC_KEY";
    /**
     * <p> Index for the field "PUBLIC_KEY".</p>
     *
     **/
    public static final int PUBLIC_KEY_IDX=5;

}

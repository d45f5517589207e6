package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMShowCommandVendorMap".</p>
 *
 */
public final class NCMSHOWCOMMANDVENDORMAP {

    /**
     * The private constructor prevents instances. The table pairs COMMAND_ID at 1 with VENDORID at
     * 2.
     */
    private NCMSHOWCOMMANDVENDORMAP () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMShowCommandVendorMap";

    // Fields

    /**
     * <p> Field "COMMAND_ID".</p>
     *
     **/
    public static final String COMMAND_ID="COMMAND_ID";
    /**
     * <p> Index for the field "COMMAND_ID".</p>
     *
     **/
    public static final int COMMAND_ID_IDX=1;

    /**
     * <p> Field "VENDORID".</p>
     *
     **/
    public static final String VENDORID="VENDORID";
    /**
     * <p> Index for the field "VENDORID".</p>
     *
     **/
    public static final int VENDORID_IDX=2;

}

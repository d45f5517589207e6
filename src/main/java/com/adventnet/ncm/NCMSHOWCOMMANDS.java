package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMShowCommands".</p>
 *
 */
public final class NCMSHOWCOMMANDS {

    /**
     * The private constructor keeps this constants-only. COMMAND_ID at 1 is the column that
     * NCMSHOWCOMMANDVENDORMAP also names at its index 1.
     */
    private NCMSHOWCOMMANDS () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMShowCommands";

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
     * <p> Field "COMMAND_ALIAS".</p>
     *
     **/
    public static final String COMMAND_ALIAS="COMMAND_ALIAS";
    /**
     * <p> Index for the field "COMMAND_ALIAS".</p>
     *
     **/
    public static final int COMMAND_ALIAS_IDX=2;

    /**
     * <p> Field "SHOW_COMMAND".</p>
     *
     **/
    public static final String SHOW_COMMAND="SHOW_COMMAND";
    /**
     * <p> Index for the field "SHOW_COMMAND".</p>
     *
     **/
    public static final int SHOW_COMMAND_IDX=3;

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScriptExecution".</p>
 *
 */
public final class NCMSCRIPTEXECUTION {

    /**
     * The private constructor keeps this constants-only. EXECUTION_ID, TEMPLATE_NAME and
     * IS_ADVANCED take positions 1 to 3.
     */
    private NCMSCRIPTEXECUTION () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScriptExecution";

    // Fields

    /**
     * <p> Field "EXECUTION_ID".</p>
     *
     **/
    public static final String EXECUTION_ID="EXECUTION_ID";
    /**
     * <p> Index for the field "EXECUTION_ID".</p>
     *
     **/
    public static final int EXECUTION_ID_IDX=1;

    /**
     * <p> Field "TEMPLATE_NAME".</p>
     *
     **/
    public static final String TEMPLATE_NAME="TEMPLATE_NAME";
    /**
     * <p> Index for the field "TEMPLATE_NAME".</p>
     *
     **/
    public static final int TEMPLATE_NAME_IDX=2;

    /**
     * <p> Field "IS_ADVANCED".</p>
     *
     **/
    public static final String IS_ADVANCED="IS_ADVANCED";
    /**
     * <p> Index for the field "IS_ADVANCED".</p>
     *
     **/
    public static final int IS_ADVANCED_IDX=3;

}

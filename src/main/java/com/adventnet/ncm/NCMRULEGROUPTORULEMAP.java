package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMRuleGroupToRuleMap".</p>
 *
 */
public final class NCMRULEGROUPTORULEMAP {

    /**
     * The private constructor makes this class a static holder of the "NCMRuleGroupToRuleMap"
     * names. The two columns map a rule group to a rule, at positions 1 and 2.
     */
    private NCMRULEGROUPTORULEMAP () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMRuleGroupToRuleMap";

    // Fields

    /**
     * <p> Field "COMPRULEGROUP_ID".</p>
     *
     **/
    public static final String COMPRULEGROUP_ID="COMPRULEGROUP_ID";
    /**
     * <p> Index for the field "COMPRULEGROUP_ID".</p>
     *
     **/
    public static final int COMPRULEGROUP_ID_IDX=1;

    /**
     * <p> Field "COMPRULE_ID".</p>
     *
     **/
    public static final String COMPRULE_ID="COMPRULE_ID";
    /**
     * <p> Index for the field "COMPRULE_ID".</p>
     *
     **/
    public static final int COMPRULE_ID_IDX=2;

}

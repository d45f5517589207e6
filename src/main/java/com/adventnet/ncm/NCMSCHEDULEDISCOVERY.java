package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMScheduleDiscovery".</p>
 *
 */
public final class NCMSCHEDULEDISCOVERY {

    /**
     * The private constructor prevents instances. INSTANCE_ID, IPRANGE and SNMP_PROFILES are
     * positions 1 to 3 of "NCMScheduleDiscovery".
     */
    private NCMSCHEDULEDISCOVERY () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMScheduleDiscovery";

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
     * <p> Field "IPRANGE".</p>
     *
     **/
    public static final String IPRANGE="IPRANGE";
    /**
     * <p> Index for the field "IPRANGE".</p>
     *
     **/
    public static final int IPRANGE_IDX=2;

    /**
     * <p> Field "SNMP_PROFILES".</p>
     *
     **/
    public static final String SNMP_PROFILES="SNMP_PROFILES";
    /**
     * <p> Index for the field "SNMP_PROFILES".</p>
     *
     **/
    public static final int SNMP_PROFILES_IDX=3;

}

package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMServiceNowDiscoveryDetails".</p>
 *
 */
public final class NCMSERVICENOWDISCOVERYDETAILS {

    /**
     * The private constructor keeps this constants-only. "NCMServiceNowDiscoveryDetails" has a
     * single column, PROFILEID, at index 1.
     */
    private NCMSERVICENOWDISCOVERYDETAILS () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMServiceNowDiscoveryDetails";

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

}

package com.adventnet.ncm;

/**
 * Holds the name of the DiscoveredHosts table and its columns with their 1-based indexes. DID and
 * NAME take the same indexes, 1 and 2, as in DiscoveredDomains, and HOST_IPADDRESS is at 3.
 */
public final class DISCOVEREDHOSTS {
    /**
     * Private because only the static constants are meant to be used.
     */
    private DISCOVEREDHOSTS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DiscoveredHosts";

    /**
     * The field <code>DID</code> in the table.
     */
    public static final String DID = "DID";

    /**
     * The static constant representing column index of DID in the table.
     */
    public static final int DID_IDX = 1;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 2;


    /**
     * The field <code>HOST_IPADDRESS</code> in the table.
     */
    public static final String HOST_IPADDRESS = "HOST_IPADDRESS";

    /**
     * The static constant representing column index of HOST_IPADDRESS in the table.
     */
    public static final int HOST_IPADDRESS_IDX = 3;


}

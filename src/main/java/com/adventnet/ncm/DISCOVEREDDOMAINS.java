package com.adventnet.ncm;

/**
 * Holds the name of the DiscoveredDomains table and its columns with their 1-based indexes, in the
 * order DID, NAME, PATH, TYPE.
 */
public final class DISCOVEREDDOMAINS {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DISCOVEREDDOMAINS() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DiscoveredDomains";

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
     * The field <code>PATH</code> in the table.
     */
    public static final String PATH = "PATH";

    /**
     * The static constant representing column index of PATH in the table.
     */
    public static final int PATH_IDX = 3;


    /**
     * The field <code>TYPE</code> in the table.
     */
    public static final String TYPE = "TYPE";

    /**
     * The static constant representing column index of TYPE in the table.
     */
    public static final int TYPE_IDX = 4;


}

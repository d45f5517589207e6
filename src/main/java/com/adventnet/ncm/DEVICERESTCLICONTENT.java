package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTCLIContent table and its columns with their 1-based indexes, in
 * the order CLICONTENTID, ACTIONID, TEMPLATE_CONTENTS.
 */
public final class DEVICERESTCLICONTENT {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DEVICERESTCLICONTENT() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTCLIContent";

    /**
     * The field <code>CLICONTENTID</code> in the table.
     */
    public static final String CLICONTENTID = "CLICONTENTID";

    /**
     * The static constant representing column index of CLICONTENTID in the table.
     */
    public static final int CLICONTENTID_IDX = 1;


    /**
     * The field <code>ACTIONID</code> in the table.
     */
    public static final String ACTIONID = "ACTIONID";

    /**
     * The static constant representing column index of ACTIONID in the table.
     */
    public static final int ACTIONID_IDX = 2;


    /**
     * The field <code>TEMPLATE_CONTENTS</code> in the table.
     */
    public static final String TEMPLATE_CONTENTS = "TEMPLATE_CONTENTS";

    /**
     * The static constant representing column index of TEMPLATE_CONTENTS in the table.
     */
    public static final int TEMPLATE_CONTENTS_IDX = 3;


}

package com.adventnet.ncm;

/**
 * Holds the name of the DTRESTTemplateMapping table and its columns with their 1-based indexes.
 * MAPPINGID is at 1, TEMPLATEID at 2 and DEVICETEMPLATEID at 3.
 */
public final class DTRESTTEMPLATEMAPPING {
    /**
     * Private so that this constants-only class cannot be instantiated.
     */
    private DTRESTTEMPLATEMAPPING() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DTRESTTemplateMapping";

    /**
     * The field <code>MAPPINGID</code> in the table.
     */
    public static final String MAPPINGID = "MAPPINGID";

    /**
     * The static constant representing column index of MAPPINGID in the table.
     */
    public static final int MAPPINGID_IDX = 1;


    /**
     * The field <code>TEMPLATEID</code> in the table.
     */
    public static final String TEMPLATEID = "TEMPLATEID";

    /**
     * The static constant representing column index of TEMPLATEID in the table.
     */
    public static final int TEMPLATEID_IDX = 2;


    /**
     * The field <code>DEVICETEMPLATEID</code> in the table.
     */
    public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";

    /**
     * The static constant representing column index of DEVICETEMPLATEID in the table.
     */
    public static final int DEVICETEMPLATEID_IDX = 3;


}

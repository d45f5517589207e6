package com.adventnet.ncm;

/**
 * Holds the name of the DeviceRESTOPParamGroup table and its columns with their 1-based indexes.
 * OPPARAMGROUPID is at 1 and SHOWHEADER is at 5, in declaration order.
 */
public final class DEVICERESTOPPARAMGROUP {
    /**
     * Private because only the static constants are meant to be used.
     */
    private DEVICERESTOPPARAMGROUP() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "DeviceRESTOPParamGroup";

    /**
     * The field <code>OPPARAMGROUPID</code> in the table.
     */
    public static final String OPPARAMGROUPID = "OPPARAMGROUPID";

    /**
     * The static constant representing column index of OPPARAMGROUPID in the table.
     */
    public static final int OPPARAMGROUPID_IDX = 1;


    /**
     * The field <code>OPERATIONID</code> in the table.
     */
    public static final String OPERATIONID = "OPERATIONID";

    /**
     * The static constant representing column index of OPERATIONID in the table.
     */
    public static final int OPERATIONID_IDX = 2;


    /**
     * The field <code>NAME</code> in the table.
     */
    public static final String NAME = "NAME";

    /**
     * The static constant representing column index of NAME in the table.
     */
    public static final int NAME_IDX = 3;


    /**
     * The field <code>ORDER</code> in the table.
     */
    public static final String ORDER = "ORDER";

    /**
     * The static constant representing column index of ORDER in the table.
     */
    public static final int ORDER_IDX = 4;


    /**
     * The field <code>SHOWHEADER</code> in the table.
     */
    public static final String SHOWHEADER = "SHOWHEADER";

    /**
     * The static constant representing column index of SHOWHEADER in the table.
     */
    public static final int SHOWHEADER_IDX = 5;


}

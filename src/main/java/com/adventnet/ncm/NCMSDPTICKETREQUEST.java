package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSDPTicketRequest".</p>
 *
 */
public final class NCMSDPTICKETREQUEST {

    /**
     * The private constructor prevents instances. The layout is identical to
     * NCMSDPONDEMANDTICKETDETAILS, but the constants belong to "NCMSDPTicketRequest", so the TABLE
     * string decides which table a query targets.
     */
    private NCMSDPTICKETREQUEST () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSDPTicketRequest";

    // Fields

    /**
     * <p> Field "TICKETID".</p>
     *
     **/
    public static final String TICKETID="TICKETID";
    /**
     * <p> Index for the field "TICKETID".</p>
     *
     **/
    public static final int TICKETID_IDX=1;

    /**
     * <p> Field "REQUESTID".</p>
     *
     **/
    public static final String REQUESTID="REQUESTID";
    /**
     * <p> Index for the field "REQUESTID".</p>
     *
     **/
    public static final int REQUESTID_IDX=2;

    /**
     * <p> Field "REQUESTTYPE".</p>
     *
     **/
    public static final String REQUESTTYPE="REQUESTTYPE";
    /**
     * <p> Index for the field "REQUESTTYPE".</p>
     *
     **/
    public static final int REQUESTTYPE_IDX=3;

    /**
     * <p> Field "PRODUCTNAME".</p>
     *
     **/
    public static final String PRODUCTNAME="PRODUCTNAME";
    /**
     * <p> Index for the field "PRODUCTNAME".</p>
     *
     **/
    public static final int PRODUCTNAME_IDX=4;

}

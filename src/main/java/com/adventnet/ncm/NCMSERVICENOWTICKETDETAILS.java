package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMServiceNowTicketDetails".</p>
 *
 */
public final class NCMSERVICENOWTICKETDETAILS {

    /**
     * The private constructor prevents instances. This uses the same four columns and positions 1
     * to 4 as the two SDP ticket classes, under a different TABLE name.
     */
    private NCMSERVICENOWTICKETDETAILS () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMServiceNowTicketDetails";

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

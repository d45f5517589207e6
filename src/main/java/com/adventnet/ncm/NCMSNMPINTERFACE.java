package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSNMPInterface".</p>
 *
 */
public final class NCMSNMPINTERFACE {

    /**
     * The private constructor prevents instances. "NCMSNMPInterface" has fifteen columns, numbered
     * 1 to 15 in declaration order. Positional readers rely on that, so a column added mid-list
     * would shift every later index, for example IFALIASNAME from 15 to 16.
     */
    private NCMSNMPINTERFACE () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSNMPInterface";

    // Fields

    /**
     * <p> Field "RESOURCEID".</p>
     *
     **/
    public static final String RESOURCEID="RESOURCEID";
    /**
     * <p> Index for the field "RESOURCEID".</p>
     *
     **/
    public static final int RESOURCEID_IDX=1;

    /**
     * <p> Field "IFINDEX".</p>
     *
     **/
    public static final String IFINDEX="IFINDEX";
    /**
     * <p> Index for the field "IFINDEX".</p>
     *
     **/
    public static final int IFINDEX_IDX=2;

    /**
     * <p> Field "PHYSADDR".</p>
     *
     **/
    public static final String PHYSADDR="PHYSADDR";
    /**
     * <p> Index for the field "PHYSADDR".</p>
     *
     **/
    public static final int PHYSADDR_IDX=3;

    /**
     * <p> Field "IFSPEED".</p>
     *
     **/
    public static final String IFSPEED="IFSPEED";
    /**
     * <p> Index for the field "IFSPEED".</p>
     *
     **/
    public static final int IFSPEED_IDX=4;

    /**
     * <p> Field "IFDESCR".</p>
     *
     **/
    public static final String IFDESCR="IFDESCR";
    /**
     * <p> Index for the field "IFDESCR".</p>
     *
     **/
    public static final int IFDESCR_IDX=5;

    /**
     * <p> Field "IFTYPE".</p>
     *
     **/
    public static final String IFTYPE="IFTYPE";
    /**
     * <p> Index for the field "IFTYPE".</p>
     *
     **/
    public static final int IFTYPE_IDX=6;

    /**
     * <p> Field "PORTNO".</p>
     *
     **/
    public static final String PORTNO="PORTNO";
    /**
     * <p> Index for the field "PORTNO".</p>
     *
     **/
    public static final int PORTNO_IDX=7;

    /**
     * <p> Field "OPERATIONALSTATUS".</p>
     *
     **/
    public static final String OPERATIONALSTATUS="OPERATIONALSTATUS";
    /**
     * <p> Index for the field "OPERATIONALSTATUS".</p>
     *
     **/
    public static final int OPERATIONALSTATUS_IDX=8;

    /**
     * <p> Field "LASTCHANGETIME".</p>
     *
     **/
    public static final String LASTCHANGETIME="LASTCHANGETIME";
    /**
     * <p> Index for the field "LASTCHANGETIME".</p>
     *
     **/
    public static final int LASTCHANGETIME_IDX=9;

    /**
     * <p> Field "IFNAME".</p>
     *
     **/
    public static final String IFNAME="IFNAME";
    /**
     * <p> Index for the field "IFNAME".</p>
     *
     **/
    public static final int IFNAME_IDX=10;

    /**
     * <p> Field "AVAILABILITY".</p>
     *
     **/
    public static final String AVAILABILITY="AVAILABILITY";
    /**
     * <p> Index for the field "AVAILABILITY".</p>
     *
     **/
    public static final int AVAILABILITY_IDX=11;

    /**
     * <p> Field "MULTIMACPORT".</p>
     *
     **/
    public static final String MULTIMACPORT="MULTIMACPORT";
    /**
     * <p> Index for the field "MULTIMACPORT".</p>
     *
     **/
    public static final int MULTIMACPORT_IDX=12;

    /**
     * <p> Field "MULTIVLAN".</p>
     *
     **/
    public static final String MULTIVLAN="MULTIVLAN";
    /**
     * <p> Index for the field "MULTIVLAN".</p>
     *
     **/
    public static final int MULTIVLAN_IDX=13;

    /**
     * <p> Field "ADMINSTATUS".</p>
     *
     **/
    public static final String ADMINSTATUS="ADMINSTATUS";
    /**
     * <p> Index for the field "ADMINSTATUS".</p>
     *
     **/
    public static final int ADMINSTATUS_IDX=14;

    /**
     * <p> Field "IFALIASNAME".</p>
     *
     **/
    public static final String IFALIASNAME="IFALIASNAME";
    /**
     * <p> Index for the field "IFALIASNAME".</p>
     *
     **/
    public static final int IFALIASNAME_IDX=15;

}

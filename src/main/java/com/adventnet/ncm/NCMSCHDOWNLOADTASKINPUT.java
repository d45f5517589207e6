package com.adventnet.ncm;

/**
 * <p> This class represents the table "NCMSchDownloadTaskInput".</p>
 *
 */
public final class NCMSCHDOWNLOADTASKINPUT {

    /**
     * The private constructor keeps this constants-only. INSTANCE_ID, DOWNLOADAS and FILE_CONTENTS
     * occupy positions 1 to 3 in declaration order, and callers reading by index depend on that
     * order.
     */
    private NCMSCHDOWNLOADTASKINPUT () {
    }

    /**
     * <p> The table name.</p>
     *
     **/
    public static final String TABLE="NCMSchDownloadTaskInput";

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
     * <p> Field "DOWNLOADAS".</p>
     *
     **/
    public static final String DOWNLOADAS="DOWNLOADAS";
    /**
     * <p> Index for the field "DOWNLOADAS".</p>
     *
     **/
    public static final int DOWNLOADAS_IDX=2;

    /**
     * <p> Field "FILE_CONTENTS".</p>
     *
     **/
    public static final String FILE_CONTENTS="FILE_CONTENTS";
    /**
     * <p> Index for the field "FILE_CONTENTS".</p>
     *
     **/
    public static final int FILE_CONTENTS_IDX=3;

}

package com.adventnet.ncm;

/**
 * Holds the name of the EnterasysRouter table and its four columns with their 1-based indexes.
 * RESOURCEID is at 1, followed by PROCESSOR, RAM_SIZE and FLASH_SIZE at 2 to 4.
 */
public final class ENTERASYSROUTER {
    /**
     * Private because only the static constants are meant to be used.
     */
    private ENTERASYSROUTER() {
    }


    /**
     * The static constant representing table name.
     */
    public static final String TABLE = "EnterasysRouter";

    /**
     * The field <code>RESOURCEID</code> represents ID of the Device.
     */
    public static final String RESOURCEID = "RESOURCEID";

    /**
     * The static constant representing column index of RESOURCEID in the table.
     */
    public static final int RESOURCEID_IDX = 1;


    /**
     * The field <code>PROCESSOR</code> represents Processor used for Enterasys Router.
     */
    public static final String PROCESSOR = "PROCESSOR";

    /**
     * The static constant representing column index of PROCESSOR in the table.
     */
    public static final int PROCESSOR_IDX = 2;


    /**
     * The field <code>RAM_SIZE</code> represents Ram Size of Enterasys Router.
     */
    public static final String RAM_SIZE = "RAM_SIZE";

    /**
     * The static constant representing column index of RAM_SIZE in the table.
     */
    public static final int RAM_SIZE_IDX = 3;


    /**
     * The field <code>FLASH_SIZE</code> represents Flash Memory Size of Enterasys Router.
     */
    public static final String FLASH_SIZE = "FLASH_SIZE";

    /**
     * The static constant representing column index of FLASH_SIZE in the table.
     */
    public static final int FLASH_SIZE_IDX = 4;


}

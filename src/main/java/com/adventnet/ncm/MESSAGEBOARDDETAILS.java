/*
 * Names the MessageBoardDetails table and its eight columns, each column name paired with a
 * position from 1 to 8 in declared order.
 */
package com.adventnet.ncm;

public final class MESSAGEBOARDDETAILS {
    public static final String TABLE = "MessageBoardDetails";
    /**
     * MESSAGETABLEID is column 1 here and also column 1 in MESSAGEBOARDUSER; VISIBLE appears in
     * both tables too, at position 6 here but at position 3 there.
     */
    public static final String MESSAGETABLEID = "MESSAGETABLEID";
    public static final int MESSAGETABLEID_IDX = 1;
    public static final String MESSAGEID = "MESSAGEID";
    public static final int MESSAGEID_IDX = 2;
    public static final String MESSAGE = "MESSAGE";
    public static final int MESSAGE_IDX = 3;
    public static final String PRODUCT_VERSION = "PRODUCT_VERSION";
    public static final int PRODUCT_VERSION_IDX = 4;
    public static final String ROLE = "ROLE";
    public static final int ROLE_IDX = 5;
    public static final String VISIBLE = "VISIBLE";
    public static final int VISIBLE_IDX = 6;
    public static final String MESSAGESENDER = "MESSAGESENDER";
    public static final int MESSAGESENDER_IDX = 7;
    public static final String LASTUPDATEDTIME = "LASTUPDATEDTIME";
    public static final int LASTUPDATEDTIME_IDX = 8;

    private MESSAGEBOARDDETAILS() {
    }
}

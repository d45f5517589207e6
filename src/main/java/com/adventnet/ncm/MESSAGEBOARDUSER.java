/*
 * Names the MessageBoardUser table with three columns, MESSAGETABLEID, USERID and VISIBLE, at
 * positions 1, 2 and 3.
 */
package com.adventnet.ncm;

public final class MESSAGEBOARDUSER {
    public static final String TABLE = "MessageBoardUser";
    public static final String MESSAGETABLEID = "MESSAGETABLEID";
    public static final int MESSAGETABLEID_IDX = 1;
    public static final String USERID = "USERID";
    public static final int USERID_IDX = 2;
    public static final String VISIBLE = "VISIBLE";
    public static final int VISIBLE_IDX = 3;

    private MESSAGEBOARDUSER() {
    }
}

/*
 * Seven column constants for the NCMBulkExecution table, each a string matching its field name
 * plus an index from 1 to 7 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMBULKEXECUTION
{
    /**
     * Private and empty, so no instance is created and callers read the static fields directly.
     */
    private NCMBULKEXECUTION()
    {
    }

    public static final String TABLE="NCMBulkExecution";

	/* column constants */
    public static final String EXECUTION_ID="EXECUTION_ID";
    public static final int EXECUTION_ID_IDX=1;

    public static final String TYPE="TYPE";
    public static final int TYPE_IDX=2;

    public static final String DESCRIPTION="DESCRIPTION";
    public static final int DESCRIPTION_IDX=3;

    public static final String LOGIN_NAME="LOGIN_NAME";
    public static final int LOGIN_NAME_IDX=4;

    public static final String STATUS="STATUS";
    public static final int STATUS_IDX=5;

    public static final String START_TIME="START_TIME";
    public static final int START_TIME_IDX=6;

    public static final String END_TIME="END_TIME";
    public static final int END_TIME_IDX=7;

}

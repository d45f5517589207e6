/*
 * Names the NCMDownloadScheduleRQ table and its five columns as string constants, each paired with
 * a 1-based position index from REQUEST_ID at 1 to LAST_MODIFIED_BY at 5.
 */
package com.adventnet.ncm;

public final class NCMDOWNLOADSCHEDULERQ
{
  /**
   * Private, so the class is used only through its static fields.
   */
  private NCMDOWNLOADSCHEDULERQ()
  {
  }
  public static final String TABLE="NCMDownloadScheduleRQ";
  public static final String REQUEST_ID="REQUEST_ID";
  public static final int REQUEST_ID_IDX =1;
  public static final String SCHEDULE_ID="SCHEDULE_ID";
  public static final int SCHEDULE_ID_IDX =2;
  public static final String OPERATION_PERFORMED="OPERATION_PERFORMED";
  public static final int OPERATION_PERFORMED_IDX =3;
  public static final String LAST_MODIFIED_TIME="LAST_MODIFIED_TIME";
  public static final int LAST_MODIFIED_TIME_IDX =4;
  public static final String LAST_MODIFIED_BY="LAST_MODIFIED_BY";
  public static final int LAST_MODIFIED_BY_IDX =5;
}

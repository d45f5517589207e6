/*
 * Names the NCMExecutionGroupInfo table and its nine columns as string constants, each paired with
 * a 1-based position index running from EXECUTIONGROUPID at 1 to ITERATIVE_KEY at 9.
 */
package com.adventnet.ncm;

public final class NCMEXECUTIONGROUPINFO
{
  private NCMEXECUTIONGROUPINFO()
  {
  }
  public static final String TABLE="NCMExecutionGroupInfo";
  public static final String EXECUTIONGROUPID="EXECUTIONGROUPID";
  public static final int EXECUTIONGROUPID_IDX =1;
  public static final String SEQUENCEID="SEQUENCEID";
  public static final int SEQUENCEID_IDX =2;
  public static final String RECORDID="RECORDID";
  public static final int RECORDID_IDX =3;
  public static final String INTERACTIONSPECID="INTERACTIONSPECID";
  public static final int INTERACTIONSPECID_IDX =4;
  public static final String DELAY="DELAY";
  public static final int DELAY_IDX =5;
  public static final String CLOSECONNECTION="CLOSECONNECTION";
  public static final int CLOSECONNECTION_IDX =6;
  /**
   * ERROR_CODE shares its name text with the first column of NCMErrorCode, though here it sits at
   * position 7 rather than 1.
   */
  public static final String ERROR_CODE="ERROR_CODE";
  public static final int ERROR_CODE_IDX =7;
  public static final String IS_ITERATIVE="IS_ITERATIVE";
  public static final int IS_ITERATIVE_IDX =8;
  public static final String ITERATIVE_KEY="ITERATIVE_KEY";
  public static final int ITERATIVE_KEY_IDX =9;
}

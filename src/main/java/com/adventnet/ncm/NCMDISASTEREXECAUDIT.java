/*
 * Names the NCMDisasterExecAudit table and its eight columns as string constants, each paired with
 * a 1-based index; the index constants run 1 through 8 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMDISASTEREXECAUDIT
{
  /**
   * Private, so the class serves only as a holder of static constants and cannot be created from
   * outside.
   */
  private NCMDISASTEREXECAUDIT()
  {
  }
  public static final String TABLE="NCMDisasterExecAudit";
  public static final String AUDIT_ID="AUDIT_ID";
  public static final int AUDIT_ID_IDX =1;
  public static final String TYPE="TYPE";
  public static final int TYPE_IDX =2;
  public static final String EXECUTION_TYPE="EXECUTION_TYPE";
  public static final int EXECUTION_TYPE_IDX =3;
  public static final String START_TIME="START_TIME";
  public static final int START_TIME_IDX =4;
  public static final String END_TIME="END_TIME";
  public static final int END_TIME_IDX =5;
  public static final String STATUS="STATUS";
  public static final int STATUS_IDX =6;
  public static final String ANNOTATION="ANNOTATION";
  public static final int ANNOTATION_IDX =7;
  public static final String LOGIN_NAME="LOGIN_NAME";
  public static final int LOGIN_NAME_IDX =8;
}

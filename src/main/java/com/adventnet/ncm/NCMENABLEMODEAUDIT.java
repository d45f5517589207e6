package com.adventnet.ncm;

/**
 * This class is to be used for holding the names of fields of table NCMEnableModeAudit.
 * This table is used to capture the different activities performed on Enable mode.
 *
 */

public final class NCMENABLEMODEAUDIT
{
  private NCMENABLEMODEAUDIT()
  {
  }
  /**
   * Each _IDX below is the one-based position of its column in NCMEnableModeAudit, from 1 to 7;
   * reordering them breaks index-based access.
   */
  public static final String TABLE="NCMEnableModeAudit";
  public static final String ENABLEMODE_AUDIT_ID="ENABLEMODE_AUDIT_ID";
  public static final int ENABLEMODE_AUDIT_ID_IDX =1;
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =2;
  public static final String PROTOCOL="PROTOCOL";
  public static final int PROTOCOL_IDX =3;
  public static final String OPERATIONSTATUS="OPERATIONSTATUS";
  public static final int OPERATIONSTATUS_IDX =4;
  public static final String OPERATIONNAME="OPERATIONNAME";
  public static final int OPERATIONNAME_IDX =5;
  public static final String EXECUTEDON="EXECUTEDON";
  public static final int EXECUTEDON_IDX =6;
  public static final String MESSAGE="MESSAGE";
  public static final int MESSAGE_IDX =7;
}

/*
 * Names the NCMEmailRecipients table and its five columns as string constants, each paired with a
 * 1-based position index from INSTANCE_ID at 1 to EXCLUDE_CONFIG_CHANGE_INMAIL at 5.
 */
package com.adventnet.ncm;

public final class NCMEMAILRECIPIENTS
{
  private NCMEMAILRECIPIENTS()
  {
  }
  public static final String TABLE="NCMEmailRecipients";
  /**
   * INSTANCE_ID and NCM_INPUT_ID take the same positions, 1 and 2, as in NCMEmailRecipientsDR.
   */
  public static final String INSTANCE_ID="INSTANCE_ID";
  public static final int INSTANCE_ID_IDX =1;
  public static final String NCM_INPUT_ID="NCM_INPUT_ID";
  public static final int NCM_INPUT_ID_IDX =2;
  public static final String NOTIFY_ON_ERROR="NOTIFY_ON_ERROR";
  public static final int NOTIFY_ON_ERROR_IDX =3;
  public static final String NOTIFY_ON_CONFIG_CHANGE="NOTIFY_ON_CONFIG_CHANGE";
  public static final int NOTIFY_ON_CONFIG_CHANGE_IDX =4;
  public static final String EXCLUDE_CONFIG_CHANGE_INMAIL="EXCLUDE_CONFIG_CHANGE_INMAIL";
  public static final int EXCLUDE_CONFIG_CHANGE_INMAIL_IDX =5;
}

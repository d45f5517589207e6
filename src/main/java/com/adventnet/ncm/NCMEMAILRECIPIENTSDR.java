/*
 * Names the NCMEmailRecipientsDR table and its three columns, INSTANCE_ID, NCM_INPUT_ID and TYPE,
 * at 1-based positions 1 to 3.
 */
package com.adventnet.ncm;

public final class NCMEMAILRECIPIENTSDR
{
  private NCMEMAILRECIPIENTSDR()
  {
  }
  public static final String TABLE="NCMEmailRecipientsDR";
  public static final String INSTANCE_ID="INSTANCE_ID";
  public static final int INSTANCE_ID_IDX =1;
  public static final String NCM_INPUT_ID="NCM_INPUT_ID";
  public static final int NCM_INPUT_ID_IDX =2;
  public static final String TYPE="TYPE";
  public static final int TYPE_IDX =3;
}

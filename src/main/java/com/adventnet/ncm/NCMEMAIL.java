/*
 * Names the NCMEmail table and its two columns, EMAILID at position 1 and ADDRESS at position 2.
 */
package com.adventnet.ncm;

public final class NCMEMAIL
{
  private NCMEMAIL()
  {
  }
  public static final String TABLE="NCMEmail";
  public static final String EMAILID="EMAILID";
  public static final int EMAILID_IDX =1;
  public static final String ADDRESS="ADDRESS";
  public static final int ADDRESS_IDX =2;
}

/*
 * Names the NCMDraftDownloadInput table and its three columns, INSTANCEID, DRAFT_ID and
 * DOWNLOADAS, at 1-based positions 1 to 3.
 */
package com.adventnet.ncm;

public final class NCMDRAFTDOWNLOADINPUT
{
  private NCMDRAFTDOWNLOADINPUT()
  {
  }
  public static final String TABLE="NCMDraftDownloadInput";
  public static final String INSTANCEID="INSTANCEID";
  public static final int INSTANCEID_IDX =1;
  public static final String DRAFT_ID="DRAFT_ID";
  public static final int DRAFT_ID_IDX =2;
  public static final String DOWNLOADAS="DOWNLOADAS";
  public static final int DOWNLOADAS_IDX =3;
}

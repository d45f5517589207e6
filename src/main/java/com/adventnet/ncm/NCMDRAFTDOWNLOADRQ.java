/*
 * Names the NCMDraftDownloadRQ table and its three columns, REQUEST_ID, DRAFT_ID and DOWNLOAD_AS,
 * at 1-based positions 1 to 3.
 */
package com.adventnet.ncm;

public final class NCMDRAFTDOWNLOADRQ
{
  private NCMDRAFTDOWNLOADRQ()
  {
  }
  public static final String TABLE="NCMDraftDownloadRQ";
  public static final String REQUEST_ID="REQUEST_ID";
  public static final int REQUEST_ID_IDX =1;
  public static final String DRAFT_ID="DRAFT_ID";
  public static final int DRAFT_ID_IDX =2;
  public static final String DOWNLOAD_AS="DOWNLOAD_AS";
  public static final int DOWNLOAD_AS_IDX =3;
}

/*
 * Names the NCMDraftVersion table and its two columns, DRAFT_ID at position 1 and BASE_VERSION at
 * position 2.
 */
package com.adventnet.ncm;

public final class NCMDRAFTVERSION
{
  private NCMDRAFTVERSION()
  {
  }
  public static final String TABLE="NCMDraftVersion";
  public static final String DRAFT_ID="DRAFT_ID";
  public static final int DRAFT_ID_IDX =1;
  public static final String BASE_VERSION="BASE_VERSION";
  public static final int BASE_VERSION_IDX =2;
}

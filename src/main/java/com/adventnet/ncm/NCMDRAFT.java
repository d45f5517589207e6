/*
 * Names the NCMDraft table and its six columns as string constants, each paired with a 1-based
 * position index from DRAFT_ID at 1 to FILE_CONTENTS at 6.
 */
package com.adventnet.ncm;

public final class NCMDRAFT
{
  private NCMDRAFT()
  {
  }
  public static final String TABLE="NCMDraft";
  /**
   * Same column name text as DRAFT_ID in the other draft tables.
   */
  public static final String DRAFT_ID="DRAFT_ID";
  public static final int DRAFT_ID_IDX =1;
  public static final String DRAFT_NAME="DRAFT_NAME";
  public static final int DRAFT_NAME_IDX =2;
  public static final String OWNER_NAME="OWNER_NAME";
  public static final int OWNER_NAME_IDX =3;
  public static final String MODIFIED_TIME="MODIFIED_TIME";
  public static final int MODIFIED_TIME_IDX =4;
  public static final String ANNOTATION="ANNOTATION";
  public static final int ANNOTATION_IDX =5;
  public static final String FILE_CONTENTS="FILE_CONTENTS";
  public static final int FILE_CONTENTS_IDX =6;
}

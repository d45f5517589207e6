/*
 * Pairs each of the six column names with its 1-based position, from CORRECTION_ID at 1 to REGEX
 * at 6, alongside the table name string.
 */
package com.adventnet.ncm;

/**
 * This class is to be used for holding the names of fields of table NCMFileContentCorrection.
 *
 */

public final class NCMFILECONTENTCORRECTION
{
  /**
   * Private and empty, so code outside the class cannot create an instance and reads the static
   * fields directly.
   */
  private NCMFILECONTENTCORRECTION()
  {
  }
  public static final String TABLE="NCMFileContentCorrection";
  public static final String CORRECTION_ID="CORRECTION_ID";
  public static final int CORRECTION_ID_IDX =1;
  public static final String PERSONALITY_NAME="PERSONALITY_NAME";
  public static final int PERSONALITY_NAME_IDX =2;
  public static final String FILE_TYPE="FILE_TYPE";
  public static final int FILE_TYPE_IDX =3;
  public static final String OPERATION_TYPE="OPERATION_TYPE";
  public static final int OPERATION_TYPE_IDX =4;
  public static final String ACTION="ACTION";
  public static final int ACTION_IDX =5;
  public static final String REGEX="REGEX";
  public static final int REGEX_IDX =6;
}

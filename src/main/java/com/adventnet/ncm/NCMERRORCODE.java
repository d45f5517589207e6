/*
 * Names the NCMErrorCode table and its two columns, ERROR_CODE at position 1 and DESCRIPTION at
 * position 2.
 */
package com.adventnet.ncm;

public final class NCMERRORCODE
{
  private NCMERRORCODE()
  {
  }
  public static final String TABLE="NCMErrorCode";
  public static final String ERROR_CODE="ERROR_CODE";
  public static final int ERROR_CODE_IDX =1;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =2;
}

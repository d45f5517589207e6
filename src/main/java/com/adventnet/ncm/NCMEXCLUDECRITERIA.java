/*
 * Names the NCMExcludeCriteria table and its four columns, CRITERIA_ID, CRITERIA_NAME, DESCRIPTION
 * and CRITERIA, as string constants at 1-based positions 1 to 4 in that order.
 */
package com.adventnet.ncm;

public final class NCMEXCLUDECRITERIA
{
  private NCMEXCLUDECRITERIA()
  {
  }
  public static final String TABLE="NCMExcludeCriteria";
  public static final String CRITERIA_ID="CRITERIA_ID";
  public static final int CRITERIA_ID_IDX =1;
  public static final String CRITERIA_NAME="CRITERIA_NAME";
  public static final int CRITERIA_NAME_IDX =2;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =3;
  public static final String CRITERIA="CRITERIA";
  public static final int CRITERIA_IDX =4;
}

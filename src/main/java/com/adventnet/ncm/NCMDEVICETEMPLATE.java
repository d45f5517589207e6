/*
 * Names the NCMDeviceTemplate table and its eight columns as string constants, each with a 1-based
 * position index from 1 to 8 in the order the pairs are declared.
 */
package com.adventnet.ncm;

public final class NCMDEVICETEMPLATE
{
  /**
   * The private constructor keeps code outside this constants-only class from creating an instance
   * of it.
   */
  private NCMDEVICETEMPLATE()
  {
  }
  public static final String TABLE="NCMDeviceTemplate";
  public static final String DEVICETEMPLATEID="DEVICETEMPLATEID";
  public static final int DEVICETEMPLATEID_IDX =1;
  public static final String TEMPLATENAME="TEMPLATENAME";
  public static final int TEMPLATENAME_IDX =2;
  public static final String DISPLAYNAME="DISPLAYNAME";
  public static final int DISPLAYNAME_IDX =3;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =4;
  public static final String OSTYPE="OSTYPE";
  public static final int OSTYPE_IDX =5;
  public static final String LAST_OPERATION="LAST_OPERATION";
  public static final int LAST_OPERATION_IDX =6;
  public static final String LAST_MODIFIED_BY="LAST_MODIFIED_BY";
  public static final int LAST_MODIFIED_BY_IDX =7;
  public static final String IS_DEPRICATED="IS_DEPRICATED";
  public static final int IS_DEPRICATED_IDX =8;
}

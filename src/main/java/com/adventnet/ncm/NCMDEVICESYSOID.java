/*
 * Holds the table name NCMDeviceSysOID and its five column names as string constants, each paired
 * with a 1-based position index running 1 to 5 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMDEVICESYSOID
{
  private NCMDEVICESYSOID()
  {
  }
  public static final String TABLE="NCMDeviceSysOID";
  public static final String SYSOID="SYSOID";
  public static final int SYSOID_IDX =1;
  public static final String MODEL="MODEL";
  public static final int MODEL_IDX =2;
  public static final String SERIES="SERIES";
  public static final int SERIES_IDX =3;
  public static final String DEVICETEMPLATEID="DEVICETEMPLATEID";
  public static final int DEVICETEMPLATEID_IDX =4;
  public static final String OSTYPE="OSTYPE";
  public static final int OSTYPE_IDX =5;
}

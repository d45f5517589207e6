/*
 * Names the NCMFirmVulnDetails table and its five columns as string constants with 1-based indexes
 * 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMFIRMVULNDETAILS
{
  private NCMFIRMVULNDETAILS()
  {
  }
  public static final String TABLE="NCMFirmVulnDetails";
  public static final String ID="ID";
  public static final int ID_IDX =1;
  public static final String SCHEMA_VERSION="SCHEMA_VERSION";
  public static final int SCHEMA_VERSION_IDX =2;
  public static final String FILE_VERSION="FILE_VERSION";
  public static final int FILE_VERSION_IDX =3;
  public static final String STATUS="STATUS";
  public static final int STATUS_IDX =4;
  /**
   * Unlike the other column names in this class, this value keeps mixed case, so its text differs
   * from its constant's name.
   */
  public static final String LASTUPDATEDTIME="LastUpdatedTime";
  public static final int LASTUPDATEDTIME_IDX =5;
}

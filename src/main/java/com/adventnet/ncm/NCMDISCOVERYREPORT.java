/*
 * Names the NCMDiscoveryReport table and its ten columns as string constants with matching 1-based
 * indexes; the index values rise by one per column, from REPORTID at 1 to DESCRIPTION at 10.
 */
package com.adventnet.ncm;

public final class NCMDISCOVERYREPORT
{
  private NCMDISCOVERYREPORT()
  {
  }
  public static final String TABLE="NCMDiscoveryReport";
  public static final String REPORTID="REPORTID";
  public static final int REPORTID_IDX =1;
  /**
   * PROFILEID here has the same column name text as PROFILEID in NCMDeviceToSNMPMapping.
   */
  public static final String PROFILEID="PROFILEID";
  public static final int PROFILEID_IDX =2;
  public static final String IPADDRESS="IPADDRESS";
  public static final int IPADDRESS_IDX =3;
  public static final String SERIES="SERIES";
  public static final int SERIES_IDX =4;
  public static final String MODEL="MODEL";
  public static final int MODEL_IDX =5;
  public static final String TEMPLATENAME="TEMPLATENAME";
  public static final int TEMPLATENAME_IDX =6;
  public static final String SYSOID="SYSOID";
  public static final int SYSOID_IDX =7;
  public static final String MONAME="MONAME";
  public static final int MONAME_IDX =8;
  public static final String STATUS="STATUS";
  public static final int STATUS_IDX =9;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =10;
}

/*
 * Names the NCMDeviceSysoidMapping table and its two columns, RESOURCEID at position 1 and SYSOID
 * at position 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICESYSOIDMAPPING
{
  private NCMDEVICESYSOIDMAPPING()
  {
  }
  public static final String TABLE="NCMDeviceSysoidMapping";
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =1;
  public static final String SYSOID="SYSOID";
  public static final int SYSOID_IDX =2;
}

/*
 * Names the NCMDeviceToSNMPMapping table and its two columns, RESOURCEID at position 1 and
 * PROFILEID at position 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICETOSNMPMAPPING
{
  private NCMDEVICETOSNMPMAPPING()
  {
  }
  public static final String TABLE="NCMDeviceToSNMPMapping";
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =1;
  public static final String PROFILEID="PROFILEID";
  public static final int PROFILEID_IDX =2;
}

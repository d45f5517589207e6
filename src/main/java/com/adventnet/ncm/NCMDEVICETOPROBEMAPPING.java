/*
 * Names the NCMDeviceToProbeMapping table and its two columns, RESOURCEID at position 1 and PROBE
 * at position 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICETOPROBEMAPPING
{
  private NCMDEVICETOPROBEMAPPING()
  {
  }
  public static final String TABLE="NCMDeviceToProbeMapping";
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =1;
  public static final String PROBE="PROBE";
  public static final int PROBE_IDX =2;
}

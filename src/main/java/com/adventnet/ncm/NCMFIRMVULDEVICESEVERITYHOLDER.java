/*
 * Names the NCMFirmVulDeviceSeverityHolder table and its two columns, RESOURCEID at position 1 and
 * SEVERITY at position 2.
 */
package com.adventnet.ncm;

public final class NCMFIRMVULDEVICESEVERITYHOLDER
{
  private NCMFIRMVULDEVICESEVERITYHOLDER()
  {
  }
  public static final String TABLE="NCMFirmVulDeviceSeverityHolder";
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =1;
  public static final String SEVERITY="SEVERITY";
  public static final int SEVERITY_IDX =2;
}

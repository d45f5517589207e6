/*
 * Names the NCMFirmVulVendorDet table and its three columns, VENDOR, COMMAND and PARSERCOMMAND, at
 * 1-based positions 1 to 3.
 */
package com.adventnet.ncm;

public final class NCMFIRMVULVENDORDET
{
  private NCMFIRMVULVENDORDET()
  {
  }
  public static final String TABLE="NCMFirmVulVendorDet";
  public static final String VENDOR="VENDOR";
  public static final int VENDOR_IDX =1;
  public static final String COMMAND="COMMAND";
  public static final int COMMAND_IDX =2;
  public static final String PARSERCOMMAND="PARSERCOMMAND";
  public static final int PARSERCOMMAND_IDX =3;
}

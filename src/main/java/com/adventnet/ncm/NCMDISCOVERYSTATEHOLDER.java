/*
 * Names the NCMDiscoveryStateHolder table and its eight columns as string constants, each with a
 * 1-based position index from DISCOVERYID at 1 to DESCRIPTION at 8.
 */
package com.adventnet.ncm;

public final class NCMDISCOVERYSTATEHOLDER
{
  /**
   * No instances are needed, since every member is static.
   */
  private NCMDISCOVERYSTATEHOLDER()
  {
  }
  public static final String TABLE="NCMDiscoveryStateHolder";
  /**
   * DISCOVERYID uses the same column name text as the DISCOVERYID column of
   * NCMDiscoveryTaskMapper.
   */
  public static final String DISCOVERYID="DISCOVERYID";
  public static final int DISCOVERYID_IDX =1;
  public static final String HOSTNAME="HOSTNAME";
  public static final int HOSTNAME_IDX =2;
  public static final String IPADDRESS="IPADDRESS";
  public static final int IPADDRESS_IDX =3;
  public static final String PINGSTATUS="PINGSTATUS";
  public static final int PINGSTATUS_IDX =4;
  public static final String RESOURCEINFOPOPULATION="RESOURCEINFOPOPULATION";
  public static final int RESOURCEINFOPOPULATION_IDX =5;
  public static final String HARDWAREPOPULATION="HARDWAREPOPULATION";
  public static final int HARDWAREPOPULATION_IDX =6;
  public static final String DISCOVERYSTATUS="DISCOVERYSTATUS";
  public static final int DISCOVERYSTATUS_IDX =7;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =8;
}

/*
 * Names the NCMFDBTable table and its five columns, RESOURCEID, IFINDEX, MACADDRESS, IPADDRESS and
 * DNSNAME, as string constants with 1-based positions 1 to 5 in that order.
 */
package com.adventnet.ncm;

public final class NCMFDBTABLE
{
  private NCMFDBTABLE()
  {
  }
  public static final String TABLE="NCMFDBTable";
  public static final String RESOURCEID="RESOURCEID";
  public static final int RESOURCEID_IDX =1;
  public static final String IFINDEX="IFINDEX";
  public static final int IFINDEX_IDX =2;
  public static final String MACADDRESS="MACADDRESS";
  public static final int MACADDRESS_IDX =3;
  public static final String IPADDRESS="IPADDRESS";
  public static final int IPADDRESS_IDX =4;
  public static final String DNSNAME="DNSNAME";
  public static final int DNSNAME_IDX =5;
}

/*
 * Names the NCMDiscoveryTaskMapper table and its two columns, TASKID at position 1 and DISCOVERYID
 * at position 2.
 */
package com.adventnet.ncm;

public final class NCMDISCOVERYTASKMAPPER
{
  private NCMDISCOVERYTASKMAPPER()
  {
  }
  public static final String TABLE="NCMDiscoveryTaskMapper";
  public static final String TASKID="TASKID";
  public static final int TASKID_IDX =1;
  public static final String DISCOVERYID="DISCOVERYID";
  public static final int DISCOVERYID_IDX =2;
}

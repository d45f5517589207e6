/*
 * Names the NCMDiscoveryTask table and its five columns as string constants with 1-based indexes 1
 * to 5; TASKID shares its name text with the TASKID column of NCMDiscoveryTaskMapper.
 */
package com.adventnet.ncm;

public final class NCMDISCOVERYTASK
{
  private NCMDISCOVERYTASK()
  {
  }
  public static final String TABLE="NCMDiscoveryTask";
  public static final String TASKID="TASKID";
  public static final int TASKID_IDX =1;
  public static final String DISCOVERYTYPE="DISCOVERYTYPE";
  public static final int DISCOVERYTYPE_IDX =2;
  public static final String CREATEDTIME="CREATEDTIME";
  public static final int CREATEDTIME_IDX =3;
  public static final String TASKSTATUS="TASKSTATUS";
  public static final int TASKSTATUS_IDX =4;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =5;
}

/*
 * Names the NCMExecutionGroup table and its three columns as string constants; EXECUTIONGROUPID at
 * position 1 has the same name text as the first column of NCMExecutionGroupInfo.
 */
package com.adventnet.ncm;

public final class NCMEXECUTIONGROUP
{
  private NCMEXECUTIONGROUP()
  {
  }
  public static final String TABLE="NCMExecutionGroup";
  public static final String EXECUTIONGROUPID="EXECUTIONGROUPID";
  public static final int EXECUTIONGROUPID_IDX =1;
  public static final String EXECUTIONGROUPNAME="EXECUTIONGROUPNAME";
  public static final int EXECUTIONGROUPNAME_IDX =2;
  public static final String DESCRIPTION="DESCRIPTION";
  public static final int DESCRIPTION_IDX =3;
}

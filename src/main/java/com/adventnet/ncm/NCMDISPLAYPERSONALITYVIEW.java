/*
 * Names the NCMDisplayPersonalityView table and its three columns, PERSONALITY, VIEWTYPE and
 * VIEWNAME, at 1-based positions 1, 2 and 3.
 */
package com.adventnet.ncm;

public final class NCMDISPLAYPERSONALITYVIEW
{
  private NCMDISPLAYPERSONALITYVIEW()
  {
  }
  public static final String TABLE="NCMDisplayPersonalityView";
  public static final String PERSONALITY="PERSONALITY";
  public static final int PERSONALITY_IDX =1;
  public static final String VIEWTYPE="VIEWTYPE";
  public static final int VIEWTYPE_IDX =2;
  public static final String VIEWNAME="VIEWNAME";
  public static final int VIEWNAME_IDX =3;
}

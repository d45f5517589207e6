package com.adventnet.ncm;

/**
 * Holds the names of table NCMDiscNotSupportedModels, with one-based column positions.
 */
public final class NCMDISCNOTSUPPORTEDMODELS
{
  private NCMDISCNOTSUPPORTEDMODELS()
  {
  }
  public static final String TABLE="NCMDiscNotSupportedModels";
  public static final String SYSOID="SYSOID";
  public static final int SYSOID_IDX =1;
  public static final String MODEL="MODEL";
  public static final int MODEL_IDX =2;
  public static final String SERIES="SERIES";
  public static final int SERIES_IDX =3;
  public static final String VENDOR="VENDOR";
  public static final int VENDOR_IDX =4;
}

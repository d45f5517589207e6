/*
 * Holds the NCMClientStatusCMR table name and its STATUS and IMAGEICON columns at indices 1 and 2.
 */
package com.adventnet.ncm;

public final class NCMCLIENTSTATUSCMR
{
    private NCMCLIENTSTATUSCMR()
	{
	}

	public static final String TABLE="NCMClientStatusCMR";

	/* column constants */
	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=1;

	public static final String IMAGEICON="IMAGEICON";
	public static final int IMAGEICON_IDX=2;

}

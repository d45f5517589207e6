/*
 * Names a two-column table with STATUS at position 1 and IMAGEICON at position 2.
 */
package com.adventnet.ncm;

public final class NCMCLIENTRESOURCESTATUS
{
    private NCMCLIENTRESOURCESTATUS()
	{
	}

	public static final String TABLE="NCMClientResourceStatus";

	/* column constants */
	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=1;

	public static final String IMAGEICON="IMAGEICON";
	public static final int IMAGEICON_IDX=2;

}

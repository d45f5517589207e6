/*
 * Gives the table name of NCMTagProbe and its three column names: ASSOCIATED_ID at position 1,
 * TAG_ID at 2 and PROBE_NAME at 3.
 */
package com.adventnet.ncm;

public final class NCMTAGPROBE
{

	private NCMTAGPROBE(){}
	
	public static final String TABLE = "NCMTagProbe";

	
	public static final String ASSOCIATED_ID = "ASSOCIATED_ID";
	public static final int ASSOCIATED_ID_IDX = 1;
	
	
	public static final String TAG_ID = "TAG_ID";
	public static final int TAG_ID_IDX = 2;
	
	
	public static final String PROBE_NAME = "PROBE_NAME";
	public static final int PROBE_NAME_IDX = 3;
	
}

/*
 * Holds the table name NCMUsageStatistics and its three column names, each paired with a position
 * from 1 to 3 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMUSAGESTATISTICS {
	private NCMUSAGESTATISTICS(){
	}

	public static final String TABLE = "NCMUsageStatistics";
	public static final String STATISTIC_ID = "STATISTIC_ID";
	public static final int STATISTIC_ID_IDX = 1;

	public static final String KEY = "KEY";
	public static final int KEY_IDX = 2;

	public static final String TIMESTAMP = "TIMESTAMP";
	public static final int TIMESTAMP_IDX = 3;

}

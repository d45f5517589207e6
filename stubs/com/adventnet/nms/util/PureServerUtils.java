// Stand-in for the host's server utility: the database is PostgreSQL.
package com.adventnet.nms.util;

public class PureServerUtils {

	public static String getDatabaseName() {
		return "postgres";
	}
}

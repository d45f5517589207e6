// Stand-in for the host's QueryConstants: the criteria comparators the code names.
package com.adventnet.ds.query;

/** The code also passes literals: 2 LIKE (`*` wildcard), 6 LESS_EQUAL, 10 STARTS_WITH, 11 ENDS_WITH, 12 CONTAINS (see SQLGenerator). */
public class QueryConstants {

	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER_THAN = 5;
	public static final int LESS_THAN = 7;
	public static final int IN = 8;
	public static final int NOT_IN = 9;
}

// Stand-in for the host's query Join: base table columns equal to referenced table columns.
package com.adventnet.ds.query;

import java.util.Arrays;

public class Join {

	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final String baseTable;
	private final String referencedTable;
	private final String[] baseColumns;
	private final String[] referencedColumns;
	private final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}

	public String getBaseTableName() {
		return baseTable;
	}

	public String getReferencedTableName() {
		return referencedTable;
	}

	public String[] getBaseTableColumns() {
		return baseColumns;
	}

	public String[] getReferencedTableColumns() {
		return referencedColumns;
	}

	public int getJoinType() {
		return joinType;
	}

	public String toString() {
		return baseTable + Arrays.toString(baseColumns) + (joinType == LEFT_JOIN ? " left join " : " join ") + referencedTable + Arrays.toString(referencedColumns);
	}
}

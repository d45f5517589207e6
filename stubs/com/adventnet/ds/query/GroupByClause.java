// Stand-in for the host's GroupByClause: GROUP BY columns with an optional HAVING criteria.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

	private final List<Column> columns;
	private final Criteria having;

	public GroupByClause(List columns) {
		this(columns, null);
	}

	public GroupByClause(List columns, Criteria having) {
		this.columns = new ArrayList<Column>(columns);
		this.having = having;
	}

	public List<Column> getGroupByColumns() {
		return columns;
	}

	public Criteria getHavingCriteria() {
		return having;
	}
}

// Stand-in for the host's SelectQuery; SelectQueryImpl is the one implementation.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addJoin(Join join);

	void addSelectColumn(Column column);

	void addSelectColumn(Column column, int index);

	void addSortColumn(SortColumn sortColumn);

	void addSortColumns(List<SortColumn> sortColumns);

	Object clone();

	Criteria getCriteria();

	List<Column> getSelectColumns();

	List<SortColumn> getSortColumns();

	List<Table> getTableList();

	void removeSelectColumn(Column column);

	void setCriteria(Criteria criteria);

	void setGroupByClause(GroupByClause groupBy);

	void setRange(Range range);
}

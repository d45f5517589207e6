// Stand-in for the host's SelectQueryImpl: the parts of a SELECT, turned into SQL by SQLGenerator.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery, Cloneable {

	private final Table table;
	private ArrayList<Column> columns = new ArrayList<Column>();
	private ArrayList<Join> joins = new ArrayList<Join>();
	private ArrayList<SortColumn> sortColumns = new ArrayList<SortColumn>();
	private Criteria criteria;
	private GroupByClause groupBy;
	private Range range;
	private boolean distinct;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	public void addSelectColumn(Column column, int index) {
		columns.add(Math.min(index, columns.size()), column);
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public void addSortColumns(List<SortColumn> sortColumns) {
		this.sortColumns.addAll(sortColumns);
	}

	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			SelectQueryImpl c = (SelectQueryImpl) super.clone();
			c.columns = (ArrayList<Column>) columns.clone();
			c.joins = (ArrayList<Join>) joins.clone();
			c.sortColumns = (ArrayList<SortColumn>) sortColumns.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Criteria getCriteria() {
		return criteria;
	}

	/** A copy: callers remove the columns they iterate over (removeSelectColumn). */
	public List<Column> getSelectColumns() {
		return new ArrayList<Column>(columns);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	/** The FROM table first, then each joined table once. */
	public List<Table> getTableList() {
		List<Table> tables = new ArrayList<Table>();
		tables.add(table);
		for (Join j : joins) {
			for (String name : new String[] {j.getBaseTableName(), j.getReferencedTableName()}) {
				if (!tables.contains(new Table(name))) {
					tables.add(new Table(name));
				}
			}
		}
		return tables;
	}

	public Table getTable() {
		return table;
	}

	public List<Join> getJoins() {
		return joins;
	}

	public GroupByClause getGroupByClause() {
		return groupBy;
	}

	public Range getRange() {
		return range;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void removeSelectColumn(Column column) {
		columns.remove(column);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void setGroupByClause(GroupByClause groupBy) {
		this.groupBy = groupBy;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public String toString() {
		return RelationalAPI.getInstance().getSelectSQL(this);
	}
}

// Stand-in for the host's query Criteria: column compared with a value, or two criteria with AND / OR.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

/** Comparators: see QueryConstants and SQLGenerator. */
public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;
	private final boolean caseSensitive;
	private final Criteria left;
	private final Criteria right;
	private final String operator;

	public Criteria() {
		this(null, null, -1, true, null, null, null);
	}

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this(column, value, comparator, caseSensitive, null, null, null);
	}

	private Criteria(Column column, Object value, int comparator, boolean caseSensitive, Criteria left, Criteria right, String operator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	private Criteria join(Criteria other, String op) {
		if (other == null || other.isEmpty()) {
			return this;
		}
		if (isEmpty()) {
			return other;
		}
		return new Criteria(null, null, -1, true, this, other, op);
	}

	public Criteria and(Criteria other) {
		return join(other, "AND");
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	public Criteria or(Criteria other) {
		return join(other, "OR");
	}

	public Criteria or(Column column, Object value, int comparator) {
		return or(new Criteria(column, value, comparator));
	}

	/** True for new Criteria(): no condition. */
	public boolean isEmpty() {
		return column == null && left == null;
	}

	public Column getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public int getComparator() {
		return comparator;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public Criteria getLeftCriteria() {
		return left;
	}

	public Criteria getRightCriteria() {
		return right;
	}

	/** AND or OR for a joined criteria, null for a single comparison. */
	public String getOperator() {
		return operator;
	}

	/** The WHERE expression with the values written in (as the code concatenates it into SQL). */
	public String toString() {
		return RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(this);
	}

	public boolean equals(Object o) {
		return o instanceof Criteria && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}

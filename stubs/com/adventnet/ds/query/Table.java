// Stand-in for the host's query Table: a table named in a select query.
package com.adventnet.ds.query;

public class Table {

	private final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean equals(Object o) {
		return o instanceof Table && tableName.equalsIgnoreCase(((Table) o).tableName);
	}

	public int hashCode() {
		return tableName.toLowerCase().hashCode();
	}

	public String toString() {
		return tableName;
	}
}

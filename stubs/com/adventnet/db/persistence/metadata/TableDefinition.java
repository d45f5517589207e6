// Stand-in for the host's TableDefinition: columns, primary key and foreign keys of one table.
package com.adventnet.db.persistence.metadata;

import com.adventnet.ds.query.Join;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableDefinition {

	private final Map<String, ColumnDefinition> columns = new LinkedHashMap<String, ColumnDefinition>();
	private final List<String> primaryKey;
	private final List<Join> foreignKeys;

	/** Column names upper case; each foreign key is a Join from this table to the table it references. */
	public TableDefinition(List<ColumnDefinition> columns, List<String> primaryKey, List<Join> foreignKeys) {
		for (ColumnDefinition c : columns) {
			this.columns.put(c.getColumnName(), c);
		}
		this.primaryKey = primaryKey;
		this.foreignKeys = foreignKeys;
	}

	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		return columns.get(columnName.toUpperCase());
	}

	public List<String> getColumnNames() {
		return new ArrayList<String>(columns.keySet());
	}

	public List<String> getPrimaryKey() {
		return primaryKey;
	}

	public List<Join> getForeignKeys() {
		return foreignKeys;
	}
}

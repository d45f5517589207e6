// Stand-in for the host's query Column: table.column (or "*"), an alias, or a function of a column.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class Column {

	private final String tableName;
	private final String columnName;
	private String alias;
	private String function;
	private Column argument;
	private int columnIndex = -1;
	private ColumnDefinition definition;

	public Column(String tableName, String columnName) {
		this(tableName, columnName, null);
	}

	public Column(String tableName, String columnName, String alias) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.alias = alias;
	}

	private Column apply(String function) {
		Column c = new Column(tableName, columnName, alias);
		c.function = function;
		c.argument = this;
		return c;
	}

	public Column count() {
		return apply("COUNT");
	}

	public Column distinct() {
		return apply("DISTINCT");
	}

	public Column minimum() {
		return apply("MIN");
	}

	public Column maximum() {
		return apply("MAX");
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	/** COUNT, DISTINCT, MIN, MAX or null for a plain column; the function applies to getArgument(). */
	public String getFunction() {
		return function;
	}

	public Column getArgument() {
		return argument;
	}

	/** The alias set, else the column name. */
	public String getColumnAlias() {
		return alias != null ? alias : columnName;
	}

	/** The alias only when one was set. */
	public String getAlias() {
		return alias;
	}

	public ColumnDefinition getDefinition() {
		if (definition == null) {
			TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
			ColumnDefinition cd = td != null ? td.getColumnDefinitionByName(columnName) : null;
			definition = cd != null ? cd : new ColumnDefinition(columnName, null, -1, false);
		}
		return definition;
	}

	public void setColumnAlias(String alias) {
		this.alias = alias;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setDefinition(ColumnDefinition definition) {
		this.definition = definition;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column c = (Column) o;
		return tableName.equalsIgnoreCase(c.tableName) && columnName.equalsIgnoreCase(c.columnName)
				&& (function == null ? c.function == null : function.equals(c.function));
	}

	public int hashCode() {
		return (tableName + "." + columnName).toLowerCase().hashCode();
	}

	public String toString() {
		String s = tableName + "." + columnName;
		return function == null ? s : function + "(" + argument + ")";
	}
}

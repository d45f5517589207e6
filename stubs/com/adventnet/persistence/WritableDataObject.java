// Stand-in for the host's WritableDataObject: rows by table, in the order added.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Given to Persistence.add/update, new rows are inserted, changed rows updated and deleted stored rows deleted. */
public class WritableDataObject implements DataObject, Serializable {

	/** Rows by lower-case table name, the tables in the order first added. */
	final LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	/** Stored rows deleted from this object, to be deleted from the database. */
	final List<Row> deleted = new ArrayList<Row>();

	public WritableDataObject() {
	}

	List<Row> rows(String tableName) {
		List<Row> rows = tables.get(tableName.toLowerCase());
		return rows != null ? rows : Collections.<Row>emptyList();
	}

	public void addRow(Row row) {
		tables.computeIfAbsent(row.tableName.toLowerCase(), k -> new ArrayList<Row>()).add(row);
	}

	public Object clone() {
		WritableDataObject c = new WritableDataObject();
		for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
			List<Row> rows = new ArrayList<Row>();
			for (Row r : e.getValue()) {
				rows.add(r.copy());
			}
			c.tables.put(e.getKey(), rows);
		}
		for (Row r : deleted) {
			c.deleted.add(r.copy());
		}
		return c;
	}

	public boolean containsTable(String tableName) {
		return !rows(tableName).isEmpty();
	}

	public void deleteRow(Row row) {
		Row r = findRow(row);
		if (r != null) {
			rows(r.tableName).remove(r);
			if (r.storedKey != null) {
				deleted.add(r);
			}
		}
	}

	public void deleteRows(String tableName, Criteria criteria) {
		for (Iterator<Row> it = getRows(tableName, criteria); it.hasNext();) {
			deleteRow(it.next());
		}
	}

	/** The same row object, else the row with the same primary key (or the same values). */
	public Row findRow(Row row) {
		for (Row r : rows(row.tableName)) {
			if (r == row) {
				return r;
			}
		}
		Map<String, Object> key = row.primaryKey();
		List<Row> found = select(row.tableName, key != null ? key : row.values);
		return found.isEmpty() ? null : found.get(0);
	}

	public Iterator get(String tableName, String columnName) {
		List<Object> values = new ArrayList<Object>();
		for (Row r : rows(tableName)) {
			values.add(r.get(columnName));
		}
		return values.iterator();
	}

	public Row getFirstRow(String tableName) {
		List<Row> rows = rows(tableName);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Object getFirstValue(String tableName, String columnName) {
		Row r = getFirstRow(tableName);
		return r == null ? null : r.get(columnName);
	}

	public Row getRow(String tableName) {
		return getFirstRow(tableName);
	}

	public Row getRow(String tableName, Criteria criteria) {
		Iterator<Row> it = getRows(tableName, criteria);
		return it.hasNext() ? it.next() : null;
	}

	public Row getRow(String tableName, Row condition) {
		Iterator<Row> it = getRows(tableName, condition);
		return it.hasNext() ? it.next() : null;
	}

	/** The first row of tableName that the join relates to a row of the join's other table so that
	 *  the criteria (on either table) holds. */
	public Row getRow(String tableName, Criteria criteria, Join join) {
		boolean base = join.getBaseTableName().equalsIgnoreCase(tableName);
		String other = base ? join.getReferencedTableName() : join.getBaseTableName();
		String[] mine = base ? join.getBaseTableColumns() : join.getReferencedTableColumns();
		String[] theirs = base ? join.getReferencedTableColumns() : join.getBaseTableColumns();
		for (Row r : rows(tableName)) {
			for (Row o : rows(other)) {
				boolean joined = true;
				for (int i = 0; i < mine.length && joined; i++) {
					Object v = r.value(mine[i].toUpperCase());
					joined = v != null && same(v, o.value(theirs[i].toUpperCase()), true);
				}
				if (joined && matches(criteria, c -> c.getTableName().equalsIgnoreCase(tableName) ? r.value(c.getColumnName().toUpperCase())
						: c.getTableName().equalsIgnoreCase(other) ? o.value(c.getColumnName().toUpperCase()) : null)) {
					return r;
				}
			}
		}
		return null;
	}

	public Iterator<Row> getRows(String tableName) {
		return removable(new ArrayList<Row>(rows(tableName)));
	}

	/** Rows whose values meet the criteria; a null criteria gives all rows. */
	public Iterator<Row> getRows(String tableName, Criteria criteria) {
		List<Row> found = new ArrayList<Row>();
		for (Row r : rows(tableName)) {
			if (matches(criteria, c -> c.getTableName().equalsIgnoreCase(r.tableName) ? r.value(c.getColumnName().toUpperCase()) : null)) {
				found.add(r);
			}
		}
		return removable(found);
	}

	/** Rows with the values set in the condition row; for a row of another table, the rows related to it
	 *  by the foreign key (else primary key) between the two tables. */
	public Iterator<Row> getRows(String tableName, Row condition) {
		if (!condition.tableName.equalsIgnoreCase(tableName)) {
			Join j = ReadOnlyPersistence.relate(tableName, condition.tableName, Join.INNER_JOIN);
			if (j != null) {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				for (int i = 0; i < j.getBaseTableColumns().length; i++) {
					values.put(j.getBaseTableColumns()[i].toUpperCase(), condition.value(j.getReferencedTableColumns()[i].toUpperCase()));
				}
				return removable(select(tableName, values));
			}
		}
		return removable(select(tableName, condition.values));
	}

	private List<Row> select(String tableName, Map<String, Object> values) {
		List<Row> found = new ArrayList<Row>();
		for (Row r : rows(tableName)) {
			boolean all = true;
			for (Map.Entry<String, Object> e : values.entrySet()) {
				all &= same(r.value(e.getKey()), UniqueValueHolder.resolve(e.getValue()), true);
			}
			if (all) {
				found.add(r);
			}
		}
		return found;
	}

	/** An iterator over the rows whose remove() deletes the row from this object (as deleteRow). */
	private Iterator<Row> removable(List<Row> rows) {
		Iterator<Row> it = rows.iterator();
		return new Iterator<Row>() {
			private Row last;

			public boolean hasNext() {
				return it.hasNext();
			}

			public Row next() {
				return last = it.next();
			}

			public void remove() {
				if (last == null) {
					throw new IllegalStateException();
				}
				deleteRow(last);
				last = null;
			}
		};
	}

	public List<String> getTableNames() {
		List<String> names = new ArrayList<String>();
		for (List<Row> rows : tables.values()) {
			if (!rows.isEmpty()) {
				names.add(rows.get(0).tableName);
			}
		}
		return names;
	}

	public Object getValue(String tableName, String columnName, Criteria criteria) {
		Row r = getRow(tableName, criteria);
		return r == null ? null : r.get(columnName);
	}

	public boolean isEmpty() {
		for (List<Row> rows : tables.values()) {
			if (!rows.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Adds the other object's rows that are not here yet (same primary key) and its deletions. */
	public void merge(DataObject other) {
		WritableDataObject o = (WritableDataObject) other;
		for (List<Row> rows : new ArrayList<List<Row>>(o.tables.values())) {
			for (Row r : new ArrayList<Row>(rows)) {
				Map<String, Object> key = r.primaryKey();
				if (!rows(r.tableName).contains(r) && (key == null || select(r.tableName, key).isEmpty())) {
					addRow(r);
				}
			}
		}
		deleted.addAll(o.deleted);
	}

	/** Sets the value in every row of the table. */
	public void set(String tableName, String columnName, Object value) {
		for (Row r : rows(tableName)) {
			r.set(columnName, value);
		}
	}

	public int size(String tableName) {
		return rows(tableName).size();
	}

	/** A row of this object is written as it is; another row object is copied onto the row with its
	 *  primary key, or, when there is none here, updates the stored row with that key. */
	public void updateRow(Row row) {
		Row r = findRow(row);
		if (r == row) {
			return;
		}
		if (r != null) {
			for (String k : row.values.keySet()) {
				Object v = row.value(k);
				if (!same(r.value(k), v, true)) {
					r.set(k, v);
				}
			}
			return;
		}
		Map<String, Object> key = row.primaryKey();
		row.storedKey = key != null ? key : new LinkedHashMap<String, Object>(row.values);
		row.changed.addAll(row.values.keySet());
		row.changed.removeAll(row.storedKey.keySet());
		addRow(row);
	}

	public String toString() {
		return "DataObject" + tables.values();
	}

	/** Evaluates the criteria against the values the function gives for its columns. */
	static boolean matches(Criteria c, Function<Column, Object> value) {
		if (c == null || c.isEmpty()) {
			return true;
		}
		if (c.getOperator() != null) {
			boolean left = matches(c.getLeftCriteria(), value);
			return "OR".equals(c.getOperator()) ? left || matches(c.getRightCriteria(), value) : left && matches(c.getRightCriteria(), value);
		}
		Object a = value.apply(c.getColumn());
		Object v = UniqueValueHolder.resolve(c.getValue());
		if (v instanceof Column) {
			v = value.apply((Column) v);
		}
		boolean cs = c.isCaseSensitive();
		switch (c.getComparator()) {
		case QueryConstants.EQUAL:
			return same(a, v, cs);
		case QueryConstants.NOT_EQUAL:
			return !same(a, v, cs);
		case 2:
		case 10:
			String p = c.getComparator() == 10 ? "*" + v + "*" : String.valueOf(v);
			String regex = Arrays.stream(p.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
			return a != null && Pattern.compile(regex, Pattern.DOTALL | (cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE))
					.matcher(a.toString()).matches();
		case QueryConstants.GREATER_THAN:
			return a != null && v != null && compare(a, v) > 0;
		case 6:
			return a != null && v != null && compare(a, v) <= 0;
		case QueryConstants.LESS_THAN:
			return a != null && v != null && compare(a, v) < 0;
		case QueryConstants.IN:
		case QueryConstants.NOT_IN:
			boolean in = false;
			Collection<?> values = v instanceof Collection ? (Collection<?>) v : null;
			if (values == null) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; v != null && v.getClass().isArray() && i < Array.getLength(v); i++) {
					list.add(Array.get(v, i));
				}
				if (v != null && !v.getClass().isArray()) {
					list.add(v);
				}
				values = list;
			}
			for (Object o : values) {
				in |= same(a, UniqueValueHolder.resolve(o), cs);
			}
			return c.getComparator() == QueryConstants.IN ? in : a != null && !in;
		default:
			throw new IllegalArgumentException("Unknown comparator " + c.getComparator() + " in a criteria on " + c.getColumn());
		}
	}

	static boolean same(Object a, Object b, boolean caseSensitive) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof String || b instanceof String) {
			return caseSensitive ? a.toString().equals(b.toString()) : a.toString().equalsIgnoreCase(b.toString());
		}
		if ((a instanceof Number || a instanceof Date) && (b instanceof Number || b instanceof Date)) {
			return compare(a, b) == 0;
		}
		return a.equals(b);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compare(Object a, Object b) {
		Object x = a instanceof Date ? (Object) ((Date) a).getTime() : a;
		Object y = b instanceof Date ? (Object) ((Date) b).getTime() : b;
		if (x instanceof Number || y instanceof Number) {
			try {
				return new BigDecimal(x.toString().trim()).compareTo(new BigDecimal(y.toString().trim()));
			} catch (NumberFormatException e) {
				return x.toString().compareTo(y.toString());
			}
		}
		if (x instanceof String || y instanceof String || x.getClass() != y.getClass()) {
			return x.toString().compareTo(y.toString());
		}
		return ((Comparable) x).compareTo(y);
	}
}

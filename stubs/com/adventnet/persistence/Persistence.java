// Stand-in for the host's Persistence (reads and writes), on JDBC/PostgreSQL.
package com.adventnet.persistence;

import com.adventnet.db.api.SQLGenerator;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.cache.CacheManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inside a transaction of DataAccess.getTransactionManager() every call uses the thread's connection,
 * else each call is a transaction of its own.
 */
public class Persistence extends ReadOnlyPersistence {

	public Persistence() {
	}

	public DataObject constructDataObject() {
		return new WritableDataObject();
	}

	/** Writes the object: see update. */
	public DataObject add(DataObject dataObject) throws DataAccessException {
		return write((WritableDataObject) dataObject);
	}

	/** Deletes the stored rows deleted from the object, updates the changed ones and inserts the new
	 *  ones (generated ids come back into the rows and into the rows that copied them). */
	public DataObject update(DataObject dataObject) throws DataAccessException {
		return write((WritableDataObject) dataObject);
	}

	/** Deletes the rows of the criteria's (first) table that meet it. */
	public int delete(Criteria criteria) throws DataAccessException {
		Criteria first = criteria;
		while (first.getOperator() != null) {
			first = first.getLeftCriteria();
		}
		return delete(first.getColumn().getTableName(), criteria);
	}

	/** Deletes the rows with the values set in the row. */
	public int delete(Row row) throws DataAccessException {
		return delete(row.tableName, criteria(row));
	}

	int delete(String tableName, Criteria criteria) throws DataAccessException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(SQLGenerator.ident(tableName));
		if (criteria != null && !criteria.isEmpty()) {
			sql.append(" WHERE ");
			generator().criteria(sql, criteria, params);
		}
		int count = run(c -> execute(c, sql.toString(), params));
		CacheManager.getCacheRepository().tablesChanged(Collections.singleton(tableName));
		return count;
	}

	private static int execute(Connection c, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			SQLGenerator.bind(ps, params);
			return ps.executeUpdate();
		}
	}

	private static String where(Map<String, Object> key, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : key.entrySet()) {
			sb.append(sb.length() > 0 ? " AND " : "").append(SQLGenerator.ident(e.getKey()));
			if (e.getValue() == null) {
				sb.append(" IS NULL");
			} else {
				sb.append(" = ?");
				params.add(e.getValue());
			}
		}
		return sb.toString();
	}

	private static boolean refersToNew(Row r) {
		for (String k : r.changed) {
			if (UniqueValueHolder.resolve(r.value(k)) instanceof UniqueValueHolder) {
				return true;
			}
		}
		return false;
	}

	private static void update(Connection c, Row r) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(SQLGenerator.ident(r.tableName)).append(" SET ");
		for (String k : r.changed) {
			sql.append(params.isEmpty() ? "" : ", ").append(SQLGenerator.ident(k)).append(" = ?");
			params.add(r.value(k));
		}
		execute(c, sql.append(" WHERE ").append(where(r.storedKey, params)).toString(), params);
	}

	private DataObject write(WritableDataObject d) throws DataAccessException {
		List<String> order = new ArrayList<String>(d.tables.keySet());
		List<Row> deleted = new ArrayList<Row>(d.deleted);
		deleted.sort(Comparator.comparingInt(r -> -order.indexOf(r.tableName.toLowerCase())));
		List<Row> inserted = new ArrayList<Row>();
		List<Object[]> generated = new ArrayList<Object[]>();
		try {
			run(c -> {
				for (Row r : deleted) {
					List<Object> params = new ArrayList<Object>();
					execute(c, "DELETE FROM " + SQLGenerator.ident(r.tableName) + " WHERE " + where(r.storedKey, params), params);
				}
				List<Row> pending = new ArrayList<Row>();
				// a changed row that takes the generated id of a new row is updated once that row is inserted
				List<Row> later = new ArrayList<Row>();
				for (List<Row> rows : d.tables.values()) {
					for (Row r : rows) {
						if (r.storedKey == null) {
							pending.add(r);
						} else if (!r.changed.isEmpty()) {
							if (refersToNew(r)) {
								later.add(r);
							} else {
								update(c, r);
							}
						}
					}
				}
				while (!pending.isEmpty()) {
					boolean progress = false;
					for (Iterator<Row> it = pending.iterator(); it.hasNext();) {
						Row r = it.next();
						if (ready(r)) {
							insert(c, r, generated);
							inserted.add(r);
							it.remove();
							progress = true;
						}
					}
					if (!progress) {
						throw new DataAccessException("These rows refer to generated ids of rows that are not in the DataObject: " + pending);
					}
				}
				for (Row r : later) {
					update(c, r);
				}
				return null;
			});
		} catch (DataAccessException | RuntimeException e) {
			for (Object[] g : generated) {
				Row r = (Row) g[0];
				UniqueValueHolder h = (UniqueValueHolder) g[2];
				if (h != null) {
					h.value = null;
					r.values.put((String) g[1], h);
				} else {
					r.values.remove((String) g[1]);
				}
			}
			throw e;
		}
		List<String> written = new ArrayList<String>(d.tables.keySet());
		for (Row r : deleted) {
			written.add(r.tableName);
		}
		CacheManager.getCacheRepository().tablesChanged(written);
		d.deleted.clear();
		for (List<Row> rows : d.tables.values()) {
			for (Row r : rows) {
				r.stored();
			}
		}
		return d;
	}

	/** A row can be inserted when every generated id it copied from another row is known. */
	private static boolean ready(Row r) {
		for (Map.Entry<String, Object> e : r.values.entrySet()) {
			Object v = UniqueValueHolder.resolve(e.getValue());
			if (v instanceof UniqueValueHolder && !(((UniqueValueHolder) v).owner == r && ((UniqueValueHolder) v).column.equals(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/** INSERT ... RETURNING the generated columns the row has no value for; records them in generated. */
	private static void insert(Connection c, Row r, List<Object[]> generated) throws SQLException, DataAccessException {
		TableDefinition def = r.definition();
		if (def == null) {
			throw new DataAccessException("The database has no table " + r.tableName);
		}
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (String k : r.values.keySet()) {
			Object v = r.value(k);
			if (!(v instanceof UniqueValueHolder)) {
				columns.add(k);
				params.add(v);
			}
		}
		List<String> returning = new ArrayList<String>();
		for (String n : def.getColumnNames()) {
			if (def.getColumnDefinitionByName(n).isGenerated() && !columns.contains(n)) {
				returning.add(n);
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(SQLGenerator.ident(r.tableName));
		if (columns.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (String k : columns) {
				sql.append(marks.length() > 0 ? ", " : "").append(SQLGenerator.ident(k));
				marks.append(marks.length() > 0 ? ", ?" : "?");
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		for (int i = 0; i < returning.size(); i++) {
			sql.append(i == 0 ? " RETURNING " : ", ").append(SQLGenerator.ident(returning.get(i)));
		}
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			SQLGenerator.bind(ps, params);
			if (returning.isEmpty()) {
				ps.executeUpdate();
				return;
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				for (int i = 0; i < returning.size(); i++) {
					String k = returning.get(i);
					Object old = r.values.get(k);
					UniqueValueHolder h = old instanceof UniqueValueHolder ? (UniqueValueHolder) old : null;
					Object v = rs.getObject(i + 1);
					if (h != null) {
						h.value = v;
					}
					r.values.put(k, v);
					generated.add(new Object[] {r, k, h});
				}
			}
		}
	}
}

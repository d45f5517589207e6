// Stand-in for the host's read-only Persistence, on JDBC/PostgreSQL: DataObjects read with SELECTs.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.SQLGenerator;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadOnlyPersistence {

	public ReadOnlyPersistence() {
	}

	interface Work<T> {
		T run(Connection c) throws SQLException, DataAccessException;
	}

	/** Runs the work on the thread's transaction connection, else in a transaction of its own. */
	static <T> T run(Work<T> work) throws DataAccessException {
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			if (!c.getAutoCommit()) {
				return work.run(c);
			}
			c.setAutoCommit(false);
			try {
				T result = work.run(c);
				c.commit();
				return result;
			} catch (SQLException | DataAccessException | RuntimeException e) {
				c.rollback();
				throw e;
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	static SQLGenerator generator() {
		return RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
	}

	/** The rows of each table that the select columns name, one row per primary key. */
	public DataObject get(SelectQuery query) throws DataAccessException {
		List<Object> params = new ArrayList<Object>();
		List<Column> columns = new ArrayList<Column>();
		String sql;
		try {
			sql = generator().select(query, params, columns);
		} catch (RuntimeException e) {
			throw new DataAccessException("Cannot form the query: " + e.getMessage(), e);
		}
		return run(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				SQLGenerator.bind(ps, params);
				try (ResultSet rs = ps.executeQuery()) {
					return read(rs, columns);
				}
			}
		});
	}

	private static DataObject read(ResultSet rs, List<Column> columns) throws SQLException {
		Map<String, List<Integer>> positions = new LinkedHashMap<String, List<Integer>>();
		for (int i = 0; i < columns.size(); i++) {
			Column c = columns.get(i);
			if ((c.getFunction() == null || "DISTINCT".equals(c.getFunction())) && !"*".equals(c.getColumnName())) {
				positions.computeIfAbsent(c.getTableName(), k -> new ArrayList<Integer>()).add(i);
			}
		}
		WritableDataObject d = new WritableDataObject();
		Map<String, Map<List<Object>, Row>> seen = new HashMap<String, Map<List<Object>, Row>>();
		while (rs.next()) {
			for (Map.Entry<String, List<Integer>> e : positions.entrySet()) {
				Row r = new Row(e.getKey());
				boolean any = false;
				for (int i : e.getValue()) {
					Object v = rs.getObject(i + 1);
					r.values.put(columns.get(i).getColumnName().toUpperCase(), v);
					any |= v != null;
				}
				if (any) {
					Map<String, Object> pk = r.primaryKey();
					List<Object> key = new ArrayList<Object>(pk != null ? pk.values() : r.values.values());
					if (seen.computeIfAbsent(e.getKey().toLowerCase(), k -> new HashMap<List<Object>, Row>()).putIfAbsent(key, r) == null) {
						r.stored();
						d.addRow(r);
					}
				}
			}
		}
		return d;
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return get(Collections.singletonList(tableName), Collections.emptyList(), criteria);
	}

	public DataObject get(String tableName, Row condition) throws DataAccessException {
		return get(tableName, criteria(condition));
	}

	/** The tables joined to the first one (left outer joins) by their foreign keys. */
	public DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
		return get(tableNames, tableNames.subList(1, tableNames.size()), criteria);
	}

	public DataObject get(List tableNames, Row condition) throws DataAccessException {
		return get(tableNames, criteria(condition));
	}

	/** The tables joined to the first one by their foreign keys (else by a table's primary key columns
	 *  present in the other); optional tables by left outer joins. Tables that only the criteria names
	 *  are joined too but not read. */
	public DataObject get(List tableNames, List optionalTables, Criteria criteria) throws DataAccessException {
		List<String> names = new ArrayList<String>();
		for (Object t : tableNames) {
			names.add(t.toString());
		}
		SelectQueryImpl q = new SelectQueryImpl(new Table(names.get(0)));
		for (String t : names) {
			q.addSelectColumn(new Column(t, "*"));
		}
		List<String> present = new ArrayList<String>(Collections.singletonList(names.get(0).toLowerCase()));
		List<String> pending = new ArrayList<String>(names.subList(1, names.size()));
		for (String t : tables(criteria, new ArrayList<String>())) {
			if (!names.stream().anyMatch(t::equalsIgnoreCase) && !pending.stream().anyMatch(t::equalsIgnoreCase)) {
				pending.add(t);
			}
		}
		while (!pending.isEmpty()) {
			int before = pending.size();
			for (String t : new ArrayList<String>(pending)) {
				boolean optional = optionalTables.stream().anyMatch(o -> t.equalsIgnoreCase(o.toString()));
				for (int i = 0; i < present.size() && pending.contains(t); i++) {
					Join j = relate(present.get(i), t, optional ? Join.LEFT_JOIN : Join.INNER_JOIN);
					if (j != null) {
						q.addJoin(j);
						present.add(t.toLowerCase());
						pending.remove(t);
					}
				}
			}
			if (pending.size() == before) {
				throw new DataAccessException("No foreign key or primary key relates " + pending + " to " + present);
			}
		}
		q.setCriteria(criteria);
		return get(q);
	}

	private static List<String> tables(Criteria c, List<String> found) {
		if (c != null && c.getOperator() != null) {
			tables(c.getLeftCriteria(), found);
			tables(c.getRightCriteria(), found);
		} else if (c != null && !c.isEmpty()) {
			found.add(c.getColumn().getTableName());
			if (c.getValue() instanceof Column) {
				found.add(((Column) c.getValue()).getTableName());
			}
		}
		return found;
	}

	/** A join from table a to table b: a foreign key between them, else the primary key of one in the other. */
	static Join relate(String a, String b, int type) {
		TableDefinition da = MetaDataUtil.getTableDefinitionByName(a);
		TableDefinition db = MetaDataUtil.getTableDefinitionByName(b);
		if (da == null || db == null) {
			return null;
		}
		for (Join fk : db.getForeignKeys()) {
			if (fk.getReferencedTableName().equalsIgnoreCase(a)) {
				return new Join(a, b, fk.getReferencedTableColumns(), fk.getBaseTableColumns(), type);
			}
		}
		for (Join fk : da.getForeignKeys()) {
			if (fk.getReferencedTableName().equalsIgnoreCase(b)) {
				return new Join(a, b, fk.getBaseTableColumns(), fk.getReferencedTableColumns(), type);
			}
		}
		for (TableDefinition d : new TableDefinition[] {da, db}) {
			List<String> pk = d.getPrimaryKey();
			if (!pk.isEmpty() && da.getColumnNames().containsAll(pk) && db.getColumnNames().containsAll(pk)) {
				String[] cols = pk.toArray(new String[0]);
				return new Join(a, b, cols, cols, type);
			}
		}
		return null;
	}

	/** Column = value for each value set in the row. */
	static Criteria criteria(Row condition) {
		Criteria c = null;
		for (String k : condition.values.keySet()) {
			Criteria each = new Criteria(new Column(condition.tableName, k), condition.value(k), QueryConstants.EQUAL);
			c = c == null ? each : c.and(each);
		}
		return c;
	}
}

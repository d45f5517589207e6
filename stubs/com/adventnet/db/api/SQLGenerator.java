// Stand-in for the host's SQL generator: SelectQuery and Criteria as PostgreSQL SQL.
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.UniqueValueHolder;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Identifiers stay unquoted (PostgreSQL folds them to lower case) except reserved words, quoted in lower case.
 * Values are typed by the column's definition and become parameters (an array is one parameter, = ANY(?)),
 * or are written in for getSQLForSelect / formWhereClause.
 */
public class SQLGenerator {

	private static final Logger LOGGER = Logger.getLogger(SQLGenerator.class.getName());

	// pg_get_keywords() of categories R and T
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(("all analyse analyze and any array as asc"
			+ " asymmetric authorization binary both case cast check collate collation column concurrently constraint create cross"
			+ " current_catalog current_date current_role current_schema current_time current_timestamp current_user default"
			+ " deferrable desc distinct do else end except false fetch for foreign freeze from full grant group having ilike in"
			+ " initially inner intersect into is isnull join lateral leading left like limit localtime localtimestamp natural not"
			+ " notnull null offset on only or order outer overlaps placing primary references returning right select session_user"
			+ " similar some symmetric table tablesample then to trailing true union unique user using variadic verbose when where"
			+ " window with").split(" ")));

	/** An array bound as one parameter. */
	static final class ArrayParam {
		final String type;
		final Object[] values;

		ArrayParam(String type, Object[] values) {
			this.type = type;
			this.values = values;
		}
	}

	public String getSQLForSelect(SelectQuery query) {
		return select(query, null, new ArrayList<Column>());
	}

	public String formWhereClause(Criteria criteria) {
		StringBuilder sb = new StringBuilder();
		criteria(sb, criteria, null);
		return sb.toString();
	}

	public static String ident(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		return RESERVED.contains(lower) || !lower.matches("[a-z_][a-z0-9_$]*") ? '"' + lower.replace("\"", "\"\"") + '"' : name;
	}

	/** The SELECT; with params null the values are written in. columns receives one Column per
	 *  result column ("*" expanded from the table's definition). */
	public String select(SelectQuery query, List<Object> params, List<Column> columns) {
		SelectQueryImpl q = (SelectQueryImpl) query;
		List<Column> selected = q.getSelectColumns();
		if (selected.isEmpty()) {
			selected = new ArrayList<Column>();
			for (Table t : q.getTableList()) {
				selected.add(new Column(t.getTableName(), "*"));
			}
		}
		StringBuilder items = new StringBuilder();
		boolean distinct = q.isDistinct();
		for (Column c : selected) {
			if (c.getFunction() == null && "*".equals(c.getColumnName())) {
				TableDefinition def = MetaDataUtil.getTableDefinitionByName(c.getTableName());
				for (String name : def != null ? def.getColumnNames() : Collections.singletonList("*")) {
					Column each = new Column(c.getTableName(), name);
					columns.add(each);
					items.append(", ").append(expr(each));
				}
				continue;
			}
			columns.add(c);
			distinct |= "DISTINCT".equals(c.getFunction());
			items.append(", ").append(expr("DISTINCT".equals(c.getFunction()) ? c.getArgument() : c));
			if (c.getAlias() != null) {
				items.append(" AS \"").append(c.getAlias().replace("\"", "\"\"")).append('"');
			}
		}
		StringBuilder sb = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "").append(items.substring(2));
		sb.append(" FROM ").append(ident(q.getTable().getTableName()));
		joins(sb, q.getTable().getTableName(), q.getJoins());
		if (q.getCriteria() != null && !q.getCriteria().isEmpty()) {
			sb.append(" WHERE ");
			criteria(sb, q.getCriteria(), params);
		}
		GroupByClause g = q.getGroupByClause();
		if (g != null) {
			String sep = " GROUP BY ";
			for (Column c : g.getGroupByColumns()) {
				sb.append(sep).append(expr(c));
				sep = ", ";
			}
			if (g.getHavingCriteria() != null && !g.getHavingCriteria().isEmpty()) {
				sb.append(" HAVING ");
				criteria(sb, g.getHavingCriteria(), params);
			}
		}
		String sep = " ORDER BY ";
		for (SortColumn s : q.getSortColumns()) {
			sb.append(sep).append(expr(s.getColumn())).append(s.isAscending() ? " ASC" : " DESC");
			sep = ", ";
		}
		Range r = q.getRange();
		if (r != null && r.getNumberOfObjects() > 0) {
			sb.append(" LIMIT ").append(r.getNumberOfObjects());
		}
		if (r != null && r.getStartIndex() > 1) {
			sb.append(" OFFSET ").append(r.getStartIndex() - 1);
		}
		return sb.toString();
	}

	/** Each join brings in the one of its two tables that is not yet there; 2 inner, 1 left outer. */
	private static void joins(StringBuilder sb, String from, List<Join> joins) {
		Set<String> present = new HashSet<String>();
		present.add(from.toLowerCase());
		List<Join> pending = new ArrayList<Join>(joins);
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (Iterator<Join> it = pending.iterator(); it.hasNext();) {
				Join j = it.next();
				boolean base = present.contains(j.getBaseTableName().toLowerCase());
				boolean ref = present.contains(j.getReferencedTableName().toLowerCase());
				if (!base && !ref) {
					continue;
				}
				it.remove();
				progress = true;
				if (base && ref) {
					LOGGER.warning("Both tables of " + j + " are already in the query, join left out");
					continue;
				}
				String table = base ? j.getReferencedTableName() : j.getBaseTableName();
				present.add(table.toLowerCase());
				sb.append(j.getJoinType() == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(ident(table)).append(" ON ");
				for (int i = 0; i < j.getBaseTableColumns().length; i++) {
					sb.append(i > 0 ? " AND " : "").append(ident(j.getBaseTableName())).append('.').append(ident(j.getBaseTableColumns()[i]))
							.append(" = ").append(ident(j.getReferencedTableName())).append('.').append(ident(j.getReferencedTableColumns()[i]));
				}
			}
		}
		if (!pending.isEmpty()) {
			throw new IllegalArgumentException("Joins not connected to " + from + ": " + pending);
		}
	}

	private static String expr(Column c) {
		String f = c.getFunction();
		if (f == null) {
			return ident(c.getTableName()) + "." + ("*".equals(c.getColumnName()) ? "*" : ident(c.getColumnName()));
		}
		Column a = c.getArgument();
		switch (f) {
		case "COUNT":
			return "CAST(COUNT(" + ("DISTINCT".equals(a.getFunction()) ? "DISTINCT " + expr(a.getArgument()) : expr(a)) + ") AS INTEGER)";
		case "MIN":
			return "MIN(" + expr(a) + ")";
		case "MAX":
			return "MAX(" + expr(a) + ")";
		default:
			return expr(a);
		}
	}

	private static ColumnDefinition definition(Column c) {
		TableDefinition td = c.getFunction() == null ? MetaDataUtil.getTableDefinitionByName(c.getTableName()) : null;
		return td != null ? td.getColumnDefinitionByName(c.getColumnName()) : null;
	}

	/** The WHERE expression; with params null the values are written in. */
	public void criteria(StringBuilder sb, Criteria c, List<Object> params) {
		if (c == null || c.isEmpty()) {
			return;
		}
		if (c.getOperator() != null) {
			sb.append('(');
			criteria(sb, c.getLeftCriteria(), params);
			sb.append(' ').append(c.getOperator()).append(' ');
			criteria(sb, c.getRightCriteria(), params);
			sb.append(')');
			return;
		}
		Column col = c.getColumn();
		String lhs = expr(col);
		int cmp = c.getComparator();
		Object v = UniqueValueHolder.resolve(c.getValue());
		if (v instanceof Column) {
			sb.append(lhs).append(operator(cmp, col)).append(expr((Column) v));
			return;
		}
		ColumnDefinition def = definition(col);
		String text = def != null && def.isText() ? lhs : "CAST(" + lhs + " AS TEXT)";
		switch (cmp) {
		case QueryConstants.IN:
		case QueryConstants.NOT_IN:
			List<Object> values = new ArrayList<Object>();
			boolean strings = true;
			for (Object o : asList(v)) {
				o = convert(def, UniqueValueHolder.resolve(o));
				if (o != null) {
					values.add(o);
					strings &= o instanceof String;
				}
			}
			if (values.isEmpty()) {
				sb.append(cmp == QueryConstants.IN ? "FALSE" : "TRUE");
				return;
			}
			boolean lower = !c.isCaseSensitive() && strings;
			if (lower) {
				values.replaceAll(o -> ((String) o).toLowerCase());
			}
			sb.append(lower ? "LOWER(" + text + ")" : lhs);
			String type = arrayType(values);
			if (params != null && type != null) {
				sb.append(cmp == QueryConstants.IN ? " = ANY(?)" : " <> ALL(?)");
				params.add(new ArrayParam(type, values.toArray()));
				return;
			}
			sb.append(cmp == QueryConstants.IN ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				sb.append(i > 0 ? ", " : "");
				value(sb, values.get(i), params);
			}
			sb.append(')');
			return;
		case 2:
		case 10:
		case 11:
		case 12:
			// 10 STARTS_WITH, 11 ENDS_WITH, 12 CONTAINS (as InventoryRESTApiModule.getDGroupDeleteCriteria names them)
			String escaped = String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			sb.append(text).append(c.isCaseSensitive() ? " LIKE " : " ILIKE ");
			value(sb, cmp == 2 ? escaped.replace('*', '%') : cmp == 10 ? escaped + "%" : cmp == 11 ? "%" + escaped : "%" + escaped + "%", params);
			return;
		default:
			v = convert(def, v);
			if (v == null && (cmp == QueryConstants.EQUAL || cmp == QueryConstants.NOT_EQUAL)) {
				sb.append(lhs).append(cmp == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL");
				return;
			}
			boolean ci = !c.isCaseSensitive() && v instanceof String;
			sb.append(ci ? "LOWER(" + text + ")" : lhs).append(operator(cmp, col)).append(ci ? "LOWER(" : "");
			value(sb, v, params);
			sb.append(ci ? ")" : "");
		}
	}

	/** 0 EQUAL, 1 NOT_EQUAL, 4 GREATER_EQUAL, 5 GREATER_THAN, 6 LESS_EQUAL, 7 LESS_THAN. */
	private static String operator(int comparator, Column column) {
		switch (comparator) {
		case QueryConstants.EQUAL:
			return " = ";
		case QueryConstants.NOT_EQUAL:
			return " <> ";
		case 4:
			return " >= ";
		case QueryConstants.GREATER_THAN:
			return " > ";
		case 6:
			return " <= ";
		case QueryConstants.LESS_THAN:
			return " < ";
		default:
			throw new IllegalArgumentException("Unknown comparator " + comparator + " in a criteria on " + column);
		}
	}

	private static Object convert(ColumnDefinition def, Object v) {
		if (def != null) {
			return def.convert(v);
		}
		return v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v;
	}

	/** The values of an array, a collection or a single value. */
	private static List<Object> asList(Object v) {
		List<Object> list = new ArrayList<Object>();
		if (v instanceof Collection) {
			list.addAll((Collection<?>) v);
		} else if (v != null && v.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				list.add(Array.get(v, i));
			}
		} else if (v != null) {
			list.add(v);
		}
		return list;
	}

	private static String arrayType(List<Object> values) {
		Class<?> type = values.get(0).getClass();
		for (Object o : values) {
			if (o.getClass() != type) {
				return null;
			}
		}
		return type == Long.class ? "int8" : type == Integer.class ? "int4" : type == String.class ? "text" : type == Boolean.class ? "bool" : null;
	}

	private static void value(StringBuilder sb, Object v, List<Object> params) {
		if (params != null) {
			params.add(v);
			sb.append('?');
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			sb.append(v == null ? "NULL" : v.toString().toUpperCase());
		} else {
			Object s = v instanceof Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date) ? new Timestamp(((Date) v).getTime()) : v;
			sb.append('\'').append(s.toString().replace("'", "''")).append('\'');
		}
	}

	public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object v = UniqueValueHolder.resolve(params.get(i));
			int n = i + 1;
			if (v instanceof ArrayParam) {
				ps.setArray(n, ps.getConnection().createArrayOf(((ArrayParam) v).type, ((ArrayParam) v).values));
			} else if (v instanceof UniqueValueHolder) {
				throw new SQLException("The generated value " + v + " is not known yet: its row must be added first");
			} else if (v == null) {
				ps.setNull(n, Types.NULL);
			} else if (v instanceof InputStream) {
				ps.setBinaryStream(n, (InputStream) v);
			} else if (v instanceof Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date) && !(v instanceof Time)) {
				ps.setTimestamp(n, new Timestamp(((Date) v).getTime()));
			} else if (v instanceof Character) {
				ps.setString(n, v.toString());
			} else {
				ps.setObject(n, v);
			}
		}
	}
}

// Stand-in for the host's QueryUtil: select queries stored in the host's query tables.
package com.adventnet.ds.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row set per QUERYID, as CustomReportUtil writes them too: SelectQuery (QUERYID generated, STARTINDEX,
 * NUMOFOBJECTS), SelectTable (TABLENAME, TABLEALIAS), SelectColumn (COLUMNINDEX, TABLEALIAS, COLUMNNAME,
 * COLUMNALIAS), JoinTable (TABLEALIAS, REFERENCEDTABLE, JOINTYPE), JoinColumns (TABLEALIAS, BASETABLECOLUMN,
 * REFERENCEDTABLECOLUMN), SortColumn (SORTINDEX, TABLEALIAS, COLUMNNAME, COLUMNALIAS, ASCENDING_ORDER),
 * Criteria (CRITERIAID generated, LOGICALREPRESENTATION such as "(1 AND 2)") and RelationalCriteria
 * (CRITERIAID, RELATIONALCRITERIAID, TABLEALIAS, COLUMNNAME, COMPARATOR, VALUE with "::" between array
 * items, VALUE_DATATYPE, CASESENSITIVE); each table holds QUERYID.
 */
public class QueryUtil {

	private static final String[] PARTS = {"SelectTable", "SelectColumn", "JoinTable", "JoinColumns", "SortColumn", "Criteria", "RelationalCriteria"};

	/** Adds the rows of the query to the object; QUERYID of the returned SelectQuery row is generated when it is added. */
	public static Row addSelectQueryIntoDO(SelectQuery query, DataObject dataObject) throws DataAccessException {
		Row q = new Row("SelectQuery");
		dataObject.addRow(q);
		addParts(q, q.get("QUERYID"), (SelectQueryImpl) query, dataObject);
		return q;
	}

	public static SelectQuery getSelectQuery(Long queryId) throws DataAccessException {
		DataObject d = getSelectQueryDO(queryId);
		Row q = d.getFirstRow("SelectQuery");
		if (q == null) {
			throw new DataAccessException("No select query " + queryId);
		}
		Map<String, String> names = new HashMap<String, String>();
		for (Iterator<Row> it = d.getRows("SelectTable"); it.hasNext();) {
			Row r = it.next();
			names.put((String) r.get("TABLEALIAS"), (String) r.get("TABLENAME"));
		}
		List<Row> joinTables = sorted(d, "JoinTable", null);
		String base = null;
		for (Iterator<Row> it = d.getRows("SelectTable"); it.hasNext() && base == null;) {
			Row r = it.next();
			if (joinTables.stream().noneMatch(j -> r.get("TABLEALIAS").equals(j.get("TABLEALIAS")))) {
				base = (String) r.get("TABLENAME");
			}
		}
		SelectQueryImpl s = new SelectQueryImpl(new Table(base));
		for (Row r : sorted(d, "SelectColumn", "COLUMNINDEX")) {
			String column = (String) r.get("COLUMNNAME");
			String alias = (String) r.get("COLUMNALIAS");
			s.addSelectColumn(new Column(name(names, r), column, column.equalsIgnoreCase(alias) ? null : alias));
		}
		for (Row j : joinTables) {
			List<String> baseColumns = new ArrayList<String>();
			List<String> refColumns = new ArrayList<String>();
			for (Iterator<Row> it = d.getRows("JoinColumns", new Criteria(new Column("JoinColumns", "TABLEALIAS"), j.get("TABLEALIAS"), QueryConstants.EQUAL)); it.hasNext();) {
				Row c = it.next();
				baseColumns.add((String) c.get("BASETABLECOLUMN"));
				refColumns.add((String) c.get("REFERENCEDTABLECOLUMN"));
			}
			s.addJoin(new Join((String) j.get("REFERENCEDTABLE"), name(names, j), baseColumns.toArray(new String[0]),
					refColumns.toArray(new String[0]), ((Number) j.get("JOINTYPE")).intValue()));
		}
		for (Row r : sorted(d, "SortColumn", "SORTINDEX")) {
			s.addSortColumn(new SortColumn(new Column(name(names, r), (String) r.get("COLUMNNAME")), !Boolean.FALSE.equals(r.get("ASCENDING_ORDER"))));
		}
		Row criteria = d.getFirstRow("Criteria");
		if (criteria != null) {
			Map<Long, Criteria> leaves = new HashMap<Long, Criteria>();
			for (Row r : sorted(d, "RelationalCriteria", null)) {
				int comparator = ((Number) r.get("COMPARATOR")).intValue();
				leaves.put(((Number) r.get("RELATIONALCRITERIAID")).longValue(), new Criteria(new Column(name(names, r), (String) r.get("COLUMNNAME")),
						decode((String) r.get("VALUE"), (String) r.get("VALUE_DATATYPE"), comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN), comparator,
						!Boolean.FALSE.equals(r.get("CASESENSITIVE"))));
			}
			LinkedList<String> tokens = new LinkedList<String>();
			Matcher m = Pattern.compile("\\(|\\)|\\d+|(?i)and|(?i)or").matcher((String) criteria.get("LOGICALREPRESENTATION"));
			while (m.find()) {
				tokens.add(m.group().toUpperCase());
			}
			s.setCriteria(parseOr(tokens, leaves));
		}
		Number count = (Number) q.get("NUMOFOBJECTS");
		if (count != null && count.intValue() > 0) {
			s.setRange(new Range(((Number) q.get("STARTINDEX")).intValue(), count.intValue()));
		}
		return s;
	}

	/** The SelectQuery row of the query with the rows of its parts. */
	public static DataObject getSelectQueryDO(long queryId) throws DataAccessException {
		DataObject d = DataAccess.get("SelectQuery", new Criteria(new Column("SelectQuery", "QUERYID"), queryId, QueryConstants.EQUAL));
		for (String t : PARTS) {
			d.merge(DataAccess.get(t, new Criteria(new Column(t, "QUERYID"), queryId, QueryConstants.EQUAL)));
		}
		return d;
	}

	/** Replaces the parts of the stored query in the object by those of the query. */
	public static void updateDOWithSelectQuery(DataObject dataObject, SelectQuery query, long queryId) throws DataAccessException {
		for (String t : PARTS) {
			dataObject.deleteRows(t, new Criteria(new Column(t, "QUERYID"), queryId, QueryConstants.EQUAL));
		}
		Row q = dataObject.getRow("SelectQuery", new Criteria(new Column("SelectQuery", "QUERYID"), queryId, QueryConstants.EQUAL));
		addParts(q, queryId, (SelectQueryImpl) query, dataObject);
	}

	/** Nothing to do: criteria values are typed against their columns' definitions when the SQL is formed. */
	public static void setTypeForCriteria(Criteria criteria, List tables) {
	}

	private static String name(Map<String, String> names, Row r) {
		String alias = (String) r.get("TABLEALIAS");
		return names.getOrDefault(alias, alias);
	}

	private static List<Row> sorted(DataObject d, String table, String index) throws DataAccessException {
		List<Row> rows = new ArrayList<Row>();
		d.getRows(table).forEachRemaining(rows::add);
		if (index != null) {
			rows.sort((a, b) -> Integer.compare(((Number) a.get(index)).intValue(), ((Number) b.get(index)).intValue()));
		}
		return rows;
	}

	private static Row row(DataObject d, String table, Object queryId) throws DataAccessException {
		Row r = new Row(table);
		r.set("QUERYID", queryId);
		d.addRow(r);
		return r;
	}

	private static void addParts(Row q, Object queryId, SelectQueryImpl s, DataObject d) throws DataAccessException {
		Range range = s.getRange();
		q.set("STARTINDEX", range != null ? range.getStartIndex() : 0);
		q.set("NUMOFOBJECTS", range != null ? range.getNumberOfObjects() : -1);
		for (Table t : s.getTableList()) {
			Row r = row(d, "SelectTable", queryId);
			r.set("TABLENAME", t.getTableName());
			r.set("TABLEALIAS", t.getTableName());
		}
		int index = 0;
		for (Column c : s.getSelectColumns()) {
			Row r = row(d, "SelectColumn", queryId);
			r.set("COLUMNINDEX", index++);
			r.set("TABLEALIAS", c.getTableName());
			r.set("COLUMNNAME", c.getColumnName());
			r.set("COLUMNALIAS", c.getColumnAlias());
		}
		for (Join j : s.getJoins()) {
			Row r = row(d, "JoinTable", queryId);
			r.set("TABLEALIAS", j.getReferencedTableName());
			r.set("REFERENCEDTABLE", j.getBaseTableName());
			r.set("JOINTYPE", j.getJoinType());
			for (int i = 0; i < j.getBaseTableColumns().length; i++) {
				Row c = row(d, "JoinColumns", queryId);
				c.set("TABLEALIAS", j.getReferencedTableName());
				c.set("BASETABLECOLUMN", j.getBaseTableColumns()[i]);
				c.set("REFERENCEDTABLECOLUMN", j.getReferencedTableColumns()[i]);
			}
		}
		index = 0;
		for (SortColumn sc : s.getSortColumns()) {
			Row r = row(d, "SortColumn", queryId);
			r.set("SORTINDEX", index++);
			r.set("TABLEALIAS", sc.getColumn().getTableName());
			r.set("COLUMNNAME", sc.getColumn().getColumnName());
			r.set("COLUMNALIAS", sc.getColumn().getColumnAlias());
			r.set("ASCENDING_ORDER", sc.isAscending());
		}
		if (s.getCriteria() != null && !s.getCriteria().isEmpty()) {
			Row c = row(d, "Criteria", queryId);
			List<Criteria> leaves = new ArrayList<Criteria>();
			c.set("LOGICALREPRESENTATION", logical(s.getCriteria(), leaves));
			for (int i = 0; i < leaves.size(); i++) {
				Criteria leaf = leaves.get(i);
				Row r = row(d, "RelationalCriteria", queryId);
				r.set("CRITERIAID", c.get("CRITERIAID"));
				r.set("RELATIONALCRITERIAID", (long) i + 1);
				r.set("TABLEALIAS", leaf.getColumn().getTableName());
				r.set("COLUMNNAME", leaf.getColumn().getColumnName());
				r.set("COMPARATOR", leaf.getComparator());
				encode(leaf.getValue(), r);
				r.set("CASESENSITIVE", leaf.isCaseSensitive());
			}
		}
	}

	private static String logical(Criteria c, List<Criteria> leaves) {
		if (c.getOperator() == null) {
			leaves.add(c);
			return String.valueOf(leaves.size());
		}
		return "(" + logical(c.getLeftCriteria(), leaves) + " " + c.getOperator() + " " + logical(c.getRightCriteria(), leaves) + ")";
	}

	private static Criteria parseOr(LinkedList<String> tokens, Map<Long, Criteria> leaves) {
		Criteria c = parseAnd(tokens, leaves);
		while ("OR".equals(tokens.peek())) {
			tokens.poll();
			c = c.or(parseAnd(tokens, leaves));
		}
		return c;
	}

	private static Criteria parseAnd(LinkedList<String> tokens, Map<Long, Criteria> leaves) {
		Criteria c = parseTerm(tokens, leaves);
		while ("AND".equals(tokens.peek())) {
			tokens.poll();
			c = c.and(parseTerm(tokens, leaves));
		}
		return c;
	}

	private static Criteria parseTerm(LinkedList<String> tokens, Map<Long, Criteria> leaves) {
		String t = tokens.poll();
		if ("(".equals(t)) {
			Criteria c = parseOr(tokens, leaves);
			tokens.poll();
			return c;
		}
		Criteria c = leaves.get(Long.valueOf(t));
		if (c == null) {
			throw new IllegalArgumentException("No relational criteria " + t);
		}
		return c;
	}

	private static void encode(Object value, Row r) {
		if (value instanceof Column) {
			throw new IllegalArgumentException("A criteria comparing two columns cannot be stored: " + value);
		}
		List<Object> items = new ArrayList<Object>();
		if (value instanceof Collection) {
			items.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		} else {
			items.add(value);
		}
		Object first = items.isEmpty() ? null : items.get(0);
		r.set("VALUE_DATATYPE", first instanceof Long ? "BIGINT" : first instanceof Integer ? "INTEGER" : first instanceof Boolean ? "BOOLEAN"
				: first instanceof Date ? "TIMESTAMP" : first instanceof Double ? "DOUBLE" : "CHAR");
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			sb.append(sb.length() > 0 ? "::" : "").append(o instanceof Date ? new Timestamp(((Date) o).getTime()) : o);
		}
		r.set("VALUE", items.size() == 1 && first == null ? null : sb.toString());
	}

	private static Object decode(String value, String type, boolean array) {
		if (value == null) {
			return null;
		}
		List<String> items = !array ? Arrays.asList(value) : value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split("::", -1));
		Class<?> c = "BIGINT".equals(type) ? Long.class : "INTEGER".equals(type) ? Integer.class : "BOOLEAN".equals(type) ? Boolean.class
				: "TIMESTAMP".equals(type) ? Timestamp.class : "DOUBLE".equals(type) ? Double.class : String.class;
		Object values = Array.newInstance(c, items.size());
		for (int i = 0; i < items.size(); i++) {
			String s = items.get(i);
			Array.set(values, i, c == Long.class ? Long.valueOf(s) : c == Integer.class ? Integer.valueOf(s) : c == Boolean.class ? Boolean.valueOf(s)
					: c == Timestamp.class ? Timestamp.valueOf(s) : c == Double.class ? (Object) Double.valueOf(s) : s);
		}
		return array ? values : Array.get(values, 0);
	}
}

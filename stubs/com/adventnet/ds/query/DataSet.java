// Stand-in for the host's DataSet: a JDBC result read by 1-based index or by label (any case).
package com.adventnet.ds.query;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataSet {

	private final Statement statement;
	private final ResultSet resultSet;
	private final ResultSetMetaData metaData;
	private final Map<String, Integer> labels = new HashMap<String, Integer>();

	public DataSet(Statement statement, ResultSet resultSet) throws SQLException {
		this.statement = statement;
		this.resultSet = resultSet;
		this.metaData = resultSet.getMetaData();
		for (int i = metaData.getColumnCount(); i >= 1; i--) {
			labels.put(metaData.getColumnLabel(i).toUpperCase(), i);
		}
	}

	private int index(String label) throws SQLException {
		Integer i = labels.get(label.toUpperCase());
		if (i == null) {
			throw new SQLException("No column " + label + " in the result, it has " + labels.keySet());
		}
		return i;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public void close() {
		try {
			resultSet.close();
			statement.close();
		} catch (SQLException e) {
			// already closed with its connection
		}
	}

	public int getColumnCount() throws SQLException {
		return metaData.getColumnCount();
	}

	public String getColumnName(int index) throws SQLException {
		return metaData.getColumnLabel(index);
	}

	/** BIGINT as Long, INTEGER as Integer, BOOLEAN as Boolean, text as String, BYTEA as an InputStream. */
	public Object getValue(int index) throws SQLException {
		Object v = resultSet.getObject(index);
		return v instanceof byte[] ? new ByteArrayInputStream((byte[]) v) : v;
	}

	public Object getValue(String label) throws SQLException {
		return getValue(index(label));
	}

	public String getAsString(int index) throws SQLException {
		Object v = getValue(index);
		return v == null ? null : v.toString();
	}

	public String getAsString(String label) throws SQLException {
		return getAsString(index(label));
	}

	public Long getAsLong(int index) throws SQLException {
		Object v = getValue(index);
		if (v == null || v instanceof Long) {
			return (Long) v;
		}
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
	}

	public Long getAsLong(String label) throws SQLException {
		return getAsLong(index(label));
	}

	public Boolean getAsBoolean(String label) throws SQLException {
		Object v = getValue(label);
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
	}

	public Timestamp getAsTimestamp(String label) throws SQLException {
		Object v = getValue(label);
		if (v instanceof Number) {
			return new Timestamp(((Number) v).longValue());
		}
		return v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : (Timestamp) v;
	}

	public int getInt(String label) throws SQLException {
		return resultSet.getInt(index(label));
	}

	public long getLong(String label) throws SQLException {
		return resultSet.getLong(index(label));
	}
}

// Stand-in for the host's ColumnDefinition: one column of a table as PostgreSQL's catalog describes it.
package com.adventnet.db.persistence.metadata;

import com.adventnet.persistence.UniqueValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;

public class ColumnDefinition {

	private final String columnName;
	private final String dataType;
	private final int maxLength;
	private final boolean generated;
	private String description;

	/** dataType is PostgreSQL's udt_name (int8, int4, bool, varchar, text, timestamp, bytea, ...). */
	public ColumnDefinition(String columnName, String dataType, int maxLength, boolean generated) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.maxLength = maxLength;
		this.generated = generated;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The declared length of a character column, Integer.MAX_VALUE for unbounded ones. */
	public int getMaxLength() {
		return maxLength;
	}

	/** True for a column whose value the database generates (BIGSERIAL / identity). */
	public boolean isGenerated() {
		return generated;
	}

	public boolean isText() {
		return "varchar".equals(dataType) || "text".equals(dataType) || "bpchar".equals(dataType) || "name".equals(dataType);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The value as the column's Java type (BIGINT Long, INTEGER Integer, BOOLEAN Boolean, text String,
	 *  TIMESTAMP Timestamp, BYTEA byte[]); a value that does not convert is returned as it is. */
	public Object convert(Object v) {
		if (v == null || v instanceof UniqueValueHolder || dataType == null) {
			return v;
		}
		try {
			switch (dataType) {
			case "int8":
				if (v instanceof Date) {
					return ((Date) v).getTime();
				}
				return v instanceof Number ? (Object) ((Number) v).longValue() : v instanceof String ? Long.valueOf(((String) v).trim()) : v;
			case "int4":
			case "int2":
				return v instanceof Number ? (Object) ((Number) v).intValue() : v instanceof String ? Integer.valueOf(((String) v).trim()) : v;
			case "bool":
				return v instanceof String ? Boolean.valueOf(((String) v).trim()) : v instanceof Number ? (Object) (((Number) v).intValue() != 0) : v;
			case "float8":
				return v instanceof Number ? (Object) ((Number) v).doubleValue() : v instanceof String ? Double.valueOf(((String) v).trim()) : v;
			case "numeric":
				return v instanceof Number || v instanceof String ? new BigDecimal(v.toString().trim()) : v;
			case "timestamp":
			case "timestamptz":
				if (v instanceof Number) {
					return new Timestamp(((Number) v).longValue());
				}
				if (v instanceof Date && !(v instanceof Timestamp)) {
					return new Timestamp(((Date) v).getTime());
				}
				return v instanceof String ? Timestamp.valueOf(((String) v).trim()) : v;
			case "bytea":
				if (v instanceof InputStream) {
					try (InputStream in = (InputStream) v) {
						return in.readAllBytes();
					}
				}
				return v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : v;
			default:
				if (isText() && !(v instanceof String)) {
					if (v instanceof InputStream) {
						try (InputStream in = (InputStream) v) {
							return new String(in.readAllBytes(), StandardCharsets.UTF_8);
						}
					}
					return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v.toString();
				}
				return v;
			}
		} catch (IllegalArgumentException | IOException e) {
			return v;
		}
	}

	public String toString() {
		return columnName + " " + dataType;
	}
}

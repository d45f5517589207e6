// Stand-in for the host's persistence Row: the typed values of one table row.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** BIGINT Long, INTEGER Integer, BOOLEAN Boolean, text String, BYTEA read as an InputStream; column names upper case. */
public class Row implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Values held as streams (e.g. file contents) travel as their bytes; get gives a stream of them again. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (e.getValue() instanceof InputStream) {
				e.setValue(((InputStream) e.getValue()).readAllBytes());
			}
		}
		out.defaultWriteObject();
	}

	final String tableName;
	final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	/** Columns set since the row was read or written. */
	final Set<String> changed = new LinkedHashSet<String>();
	/** The key of the stored row (primary key, else all values read); null for a row not yet added. */
	Map<String, Object> storedKey;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	TableDefinition definition() {
		return MetaDataUtil.getTableDefinitionByName(tableName);
	}

	/** For a new row's unset generated id, a UniqueValueHolder that turns into the id once the row is added. */
	public Object get(String column) {
		String key = column.toUpperCase();
		Object v = value(key);
		if (v == null && storedKey == null && !values.containsKey(key)) {
			TableDefinition def = definition();
			ColumnDefinition cd = def != null ? def.getColumnDefinitionByName(key) : null;
			if (cd != null && cd.isGenerated()) {
				v = new UniqueValueHolder(this, key);
				values.put(key, v);
			}
		}
		return v instanceof byte[] ? new ByteArrayInputStream((byte[]) v) : v;
	}

	/** The stored value, a resolved UniqueValueHolder replaced by its value. */
	Object value(String key) {
		Object v = values.get(key);
		if (v instanceof UniqueValueHolder && ((UniqueValueHolder) v).value != null) {
			v = ((UniqueValueHolder) v).value;
			values.put(key, v);
		}
		return v;
	}

	public List<String> getColumns() {
		TableDefinition def = definition();
		return def != null ? def.getColumnNames() : new ArrayList<String>(values.keySet());
	}

	public void set(String column, Object value) {
		String key = column.toUpperCase();
		TableDefinition def = definition();
		ColumnDefinition cd = def != null ? def.getColumnDefinitionByName(key) : null;
		values.put(key, cd != null ? cd.convert(value) : value);
		if (storedKey != null) {
			changed.add(key);
		}
	}

	/** Primary key values when the table has one and they are all set, else null. */
	Map<String, Object> primaryKey() {
		TableDefinition def = definition();
		if (def == null || def.getPrimaryKey().isEmpty()) {
			return null;
		}
		Map<String, Object> key = new LinkedHashMap<String, Object>();
		for (String c : def.getPrimaryKey()) {
			Object v = value(c);
			if (v == null || v instanceof UniqueValueHolder) {
				return null;
			}
			key.put(c, v);
		}
		return key;
	}

	/** Marks the row as stored with its present values. */
	void stored() {
		for (String k : new ArrayList<String>(values.keySet())) {
			value(k);
		}
		Map<String, Object> key = primaryKey();
		storedKey = key != null ? key : new LinkedHashMap<String, Object>(values);
		changed.clear();
	}

	Row copy() {
		Row r = new Row(tableName);
		r.values.putAll(values);
		r.changed.addAll(changed);
		r.storedKey = storedKey;
		return r;
	}

	public String toString() {
		return tableName + values;
	}
}

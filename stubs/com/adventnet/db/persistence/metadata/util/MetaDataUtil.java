// Stand-in for the host's MetaDataUtil: table definitions read from PostgreSQL's catalog, cached.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Join;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaDataUtil {

	private static final Logger LOGGER = Logger.getLogger(MetaDataUtil.class.getName());

	private static final String COLUMNS = "SELECT column_name, udt_name, character_maximum_length,"
			+ " column_default LIKE 'nextval(%' OR is_identity = 'YES'"
			+ " FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = ? ORDER BY ordinal_position";
	private static final String PRIMARY_KEY = "SELECT a.attname FROM pg_constraint k"
			+ " JOIN pg_class t ON t.oid = k.conrelid JOIN pg_namespace n ON n.oid = t.relnamespace"
			+ " JOIN pg_attribute a ON a.attrelid = t.oid AND a.attnum = ANY(k.conkey)"
			+ " WHERE k.contype = 'p' AND n.nspname = current_schema() AND t.relname = ? ORDER BY array_position(k.conkey, a.attnum)";
	private static final String FOREIGN_KEYS = "SELECT k.conname, f.relname, a.attname, b.attname FROM pg_constraint k"
			+ " JOIN pg_class t ON t.oid = k.conrelid JOIN pg_namespace n ON n.oid = t.relnamespace JOIN pg_class f ON f.oid = k.confrelid"
			+ " CROSS JOIN LATERAL unnest(k.conkey, k.confkey) WITH ORDINALITY AS u(c, fc, o)"
			+ " JOIN pg_attribute a ON a.attrelid = k.conrelid AND a.attnum = u.c JOIN pg_attribute b ON b.attrelid = k.confrelid AND b.attnum = u.fc"
			+ " WHERE k.contype = 'f' AND n.nspname = current_schema() AND t.relname = ? ORDER BY k.conname, u.o";

	private static final Map<String, Optional<TableDefinition>> CACHE = new ConcurrentHashMap<String, Optional<TableDefinition>>();

	/** The table's definition, null when the database has no such table. */
	public static TableDefinition getTableDefinitionByName(String tableName) {
		String key = tableName.toLowerCase();
		Optional<TableDefinition> def = CACHE.get(key);
		if (def == null) {
			try {
				def = Optional.ofNullable(load(tableName, key));
				CACHE.put(key, def);
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, "Cannot read the definition of table " + tableName, e);
				return null;
			}
		}
		return def.orElse(null);
	}

	/** Forgets the cached definitions (after the schema changed). */
	public static void clearCache() {
		CACHE.clear();
	}

	private interface Reader {
		void read(ResultSet rs) throws SQLException;
	}

	private static void each(Connection c, String sql, String param, Reader reader) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					reader.read(rs);
				}
			}
		}
	}

	private static TableDefinition load(String tableName, String key) throws SQLException {
		List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
		List<String> primaryKey = new ArrayList<String>();
		Map<String, List<String[]>> keys = new LinkedHashMap<String, List<String[]>>();
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			each(c, COLUMNS, key, rs -> {
				int length = rs.getInt(3);
				columns.add(new ColumnDefinition(rs.getString(1).toUpperCase(), rs.getString(2), rs.wasNull() ? Integer.MAX_VALUE : length, rs.getBoolean(4)));
			});
			if (columns.isEmpty()) {
				return null;
			}
			each(c, PRIMARY_KEY, key, rs -> primaryKey.add(rs.getString(1).toUpperCase()));
			each(c, FOREIGN_KEYS, key, rs -> keys.computeIfAbsent(rs.getString(1), k -> new ArrayList<String[]>())
					.add(new String[] {rs.getString(2), rs.getString(3).toUpperCase(), rs.getString(4).toUpperCase()}));
		}
		List<Join> foreignKeys = new ArrayList<Join>();
		for (List<String[]> fk : keys.values()) {
			String[] cols = new String[fk.size()];
			String[] refCols = new String[fk.size()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = fk.get(i)[1];
				refCols[i] = fk.get(i)[2];
			}
			foreignKeys.add(new Join(tableName, fk.get(0)[0], cols, refCols, Join.INNER_JOIN));
		}
		return new TableDefinition(columns, primaryKey, foreignKeys);
	}
}

// Helper of the host stand-ins (no host class): parameterised SQL on the project's database through RelationalAPI.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HostDB {

	private HostDB() {
	}

	/** Rows as maps keyed by the upper-case column label. */
	public static List<Map<String, Object>> query(String sql, Object... args) throws DataAccessException {
		return run(sql, args, ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				List<Map<String, Object>> rows = new ArrayList<>();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
					}
					rows.add(row);
				}
				return rows;
			}
		});
	}

	public static int update(String sql, Object... args) throws DataAccessException {
		return run(sql, args, PreparedStatement::executeUpdate);
	}

	private interface StatementRun<T> {
		T run(PreparedStatement ps) throws Exception;
	}

	/** Runs the statement with the arguments bound, on a connection of its own. */
	private static <T> T run(String sql, Object[] args, StatementRun<T> body) throws DataAccessException {
		Connection conn = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				return body.run(ps);
			}
		} catch (Exception e) {
			throw wrap(e);
		} finally {
			close(conn);
		}
	}

	public static DataAccessException wrap(Exception e) {
		if (e instanceof DataAccessException) {
			return (DataAccessException) e;
		}
		return new DataAccessException(String.valueOf(e.getMessage()), e);
	}

	private static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ignored) {
		}
	}
}

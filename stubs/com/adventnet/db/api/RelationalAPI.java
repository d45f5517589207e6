// Stand-in for the host's RelationalAPI, on JDBC/PostgreSQL.
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connections (inside a transaction its connection, else one from a small pool; close() gives it back),
 * queries, the SQL of a SelectQuery, and the schema created at start.
 */
public class RelationalAPI {

	private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private static final int MAX_IDLE = 8;

	private final Deque<Connection> idle = new ArrayDeque<Connection>();
	private final DBAdapter adapter = new DBAdapter();

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	/** A connection of its own (pooled), not the thread's transaction connection. */
	Connection physicalConnection() throws SQLException {
		synchronized (idle) {
			for (Connection c = idle.poll(); c != null; c = idle.poll()) {
				if (c.isValid(2)) {
					return c;
				}
				closeQuietly(c);
			}
		}
		Properties p = new Properties();
		p.setProperty("user", DBSettings.get("db.user"));
		p.setProperty("password", DBSettings.get("db.password"));
		// a failed statement inside a transaction rolls back to a savepoint instead of aborting the transaction
		p.setProperty("autosave", "always");
		p.setProperty("cleanupSavepoints", "true");
		return DriverManager.getConnection(DBSettings.get("db.url"), p);
	}

	/** Takes back a connection from physicalConnection(). */
	void release(Connection c) {
		try {
			if (c.isClosed()) {
				return;
			}
			if (!c.getAutoCommit()) {
				c.rollback();
				c.setAutoCommit(true);
			}
			synchronized (idle) {
				if (idle.size() < MAX_IDLE) {
					idle.push(c);
					return;
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "Dropping a connection that cannot be reused", e);
		}
		closeQuietly(c);
	}

	private static void closeQuietly(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "Closing a connection failed", e);
		}
	}

	/** Closes the pooled connections (PersistenceInitializer.stopDB). */
	public void closeConnections() {
		synchronized (idle) {
			for (Connection c = idle.poll(); c != null; c = idle.poll()) {
				closeQuietly(c);
			}
		}
	}

	/** Inside a transaction its connection (close() leaves it open), else a pooled one in auto-commit. */
	public Connection getConnection() throws SQLException {
		Connection tx = DBTransactionManager.getInstance().currentConnection();
		Connection real = tx != null ? tx : physicalConnection();
		boolean pooled = tx == null;
		boolean[] closed = new boolean[1];
		return (Connection) Proxy.newProxyInstance(RelationalAPI.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, m, args) -> {
			if (m.getName().equals("close") && m.getParameterCount() == 0) {
				if (!closed[0] && pooled) {
					release(real);
				}
				closed[0] = true;
				return null;
			}
			if (m.getName().equals("isClosed") && m.getParameterCount() == 0) {
				return closed[0] || real.isClosed();
			}
			if (closed[0]) {
				throw new SQLException("The connection is closed");
			}
			try {
				return m.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		String sql = adapter.getSQLGenerator().select(query, params, new ArrayList<Column>());
		LOGGER.finest(sql);
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			SQLGenerator.bind(ps, params);
			return new DataSet(ps, ps.executeQuery());
		} catch (SQLException | RuntimeException e) {
			ps.close();
			throw e;
		}
	}

	public DataSet executeQuery(String sql, Connection connection) throws SQLException {
		Statement s = connection.createStatement();
		try {
			return new DataSet(s, s.executeQuery(sql));
		} catch (SQLException | RuntimeException e) {
			s.close();
			throw e;
		}
	}

	/** The query's SQL with the values written in. */
	public String getSelectSQL(SelectQuery query) {
		return adapter.getSQLGenerator().getSQLForSelect(query);
	}

	public DBAdapter getDBAdapter() {
		return adapter;
	}

	/** Runs stubs/host-schema.sql (under the directory of system property ncm.home, default the working
	 *  directory) and ncm-schema.sql from the class path. Their statements create what is missing
	 *  (CREATE TABLE IF NOT EXISTS ...), so they run at every start. */
	public void createSchemaIfMissing() throws SQLException, IOException {
		Path host = Paths.get(System.getProperty("ncm.home", "."), "stubs", "host-schema.sql");
		if (Files.exists(host)) {
			runScript(host.toString(), Files.readString(host));
		} else {
			LOGGER.warning("No host schema at " + host.toAbsolutePath());
		}
		try (InputStream in = RelationalAPI.class.getResourceAsStream("/ncm-schema.sql")) {
			if (in != null) {
				runScript("ncm-schema.sql", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		MetaDataUtil.clearCache();
	}

	private void runScript(String name, String sql) throws SQLException {
		if (sql.replaceAll("(?m)--.*$", "").trim().isEmpty()) {
			return;
		}
		Connection c = physicalConnection();
		try (Statement s = c.createStatement()) {
			c.setAutoCommit(false);
			s.execute(sql);
			c.commit();
			LOGGER.info("Ran " + name);
		} finally {
			release(c);
		}
	}
}

package com.adventnet.ncm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.host.HostServer;
import com.manageengine.server.pns.PNSProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as the start does (once, on a free port, against a fresh database of its own
 * next to ncm_test), empties the database before each test (the schema's reference rows added again) and calls
 * the API over HTTP as user "admin" (apiKey "testkey", role Administrator).
 */
public abstract class ApiTestBase {

	protected static final String API_KEY = "testkey";
	private static Server server;
	protected static String baseUrl;
	private Session push;

	@Before
	public void startAndEmpty() throws Exception {
		// server and baseUrl are static and shared by every test class in the JVM. They start once
		// and are never stopped.
		synchronized (ApiTestBase.class) {
			if (server == null) {
				// A db.url given from outside is used as it is, and its public schema is dropped
				// below all the same.
				if (System.getProperty("db.url") == null) {
					// A database of this run's own, made from ncm_test's server, so that runs side by side
					// do not empty each other's tables.
					String name = "ncm_test_" + ProcessHandle.current().pid();
					String admin = "jdbc:postgresql://127.0.0.1:5432/ncm_test";
					try (Connection c = DriverManager.getConnection(admin, "postgres", ""); Statement st = c.createStatement()) {
						// Dropped first because a pid can recur, and a run whose shutdown drop
						// failed leaves its database behind.
						st.execute("DROP DATABASE IF EXISTS " + name);
						st.execute("CREATE DATABASE " + name);
					}
					System.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/" + name);
					Runtime.getRuntime().addShutdownHook(new Thread(() -> {
						try (Connection c = DriverManager.getConnection(admin, "postgres", ""); Statement st = c.createStatement()) {
							// FORCE ends the connections the server still holds, which would
							// otherwise block the drop.
							st.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
						}
						catch (Exception e) {
							// the database stays; the next run of this pid replaces it
						}
					}));
				}
				// A fresh schema each run, so that the tables are those the schema files define now.
				try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
					st.execute("DROP SCHEMA public CASCADE");
					st.execute("CREATE SCHEMA public");
				}
				// Port 0 lets the OS choose; baseUrl reads the port actually bound on the first
				// connector.
				server = HostServer.start(0);
				baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			}
		}
		// Only the tables that hold rows are emptied (truncating all of them takes seconds); every
		// id sequence starts again at 1.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// All non-empty tables go into one TRUNCATE ... CASCADE, so foreign keys between them
			// cannot block it. With no rows anywhere, TRUNCATE is skipped. setval(s, 1, false)
			// makes the next nextval return 1. quote_ident keeps the dynamic SQL valid for any
			// table name.
			st.execute("DO $$ DECLARE t text; n text := ''; s text; has boolean; BEGIN"
					+ " FOR t IN SELECT quote_ident(tablename) FROM pg_tables WHERE schemaname = 'public' LOOP"
					+ " EXECUTE 'SELECT EXISTS (SELECT 1 FROM ' || t || ')' INTO has;"
					+ " IF has THEN n := n || CASE WHEN n = '' THEN '' ELSE ', ' END || t; END IF; END LOOP;"
					+ " IF n <> '' THEN EXECUTE 'TRUNCATE ' || n || ' CASCADE'; END IF;"
					+ " FOR s IN SELECT quote_ident(sequencename) FROM pg_sequences WHERE schemaname = 'public' LOOP"
					+ " PERFORM setval(s, 1, false); END LOOP; END $$");
		}
		// The reference rows that the schema adds when missing, as on a fresh start.
		RelationalAPI.getInstance().createSchemaIfMissing();
		// Added after the reference rows, so an Administrator role they contain is reused.
		addUser("admin", API_KEY, "Administrator");
	}

	/** Adds a login with the API key and role; returns its LOGIN_ID. */
	protected long addUser(String name, String apiKey, String role) throws Exception {
		long loginId = insert("INSERT INTO AaaLogin (NAME) VALUES (?) RETURNING LOGIN_ID", name);
		long accountId = insert("INSERT INTO AaaAccount (LOGIN_ID) VALUES (?) RETURNING ACCOUNT_ID", loginId);
		// DO UPDATE instead of DO NOTHING because DO NOTHING returns no row for an existing role,
		// and RETURNING would then give no id.
		long roleId = insert("INSERT INTO AaaRole (NAME) VALUES (?) ON CONFLICT (NAME) DO UPDATE SET NAME = EXCLUDED.NAME RETURNING ROLE_ID", role);
		sql("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (?, ?)", accountId, roleId);
		sql("INSERT INTO APIKey (API_KEY, LOGIN_ID) VALUES (?, ?)", apiKey, loginId);
		return loginId;
	}

	protected void sql(String sql, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// JDBC parameters are numbered from 1.
				ps.setObject(i + 1, args[i]);
			}
			ps.execute();
		}
	}

	/** Runs an INSERT ... RETURNING and answers the returned id. */
	protected long insert(String sql, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// The statement must return a row whose first column is the id.
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** GET or POST of /api/json/<path> with name, value pairs and the test user's apiKey. */
	protected String call(String method, String path, String apiKey, String... params) throws Exception {
		StringBuilder query = new StringBuilder("apiKey=").append(URLEncoder.encode(apiKey, "UTF-8"));
		// Taken as name, value pairs; a trailing name without a value is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		boolean post = "POST".equals(method);
		// GET puts the query in the URL, and POST sends it as the form body.
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + (post ? "" : "?" + query)).openConnection();
		conn.setRequestMethod(method);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws for a status of 400 or more, so error bodies come from
		// getErrorStream. That stream can be null, and then "" is returned.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}

	protected JSONObject get(String path, String... params) throws Exception {
		return new JSONObject(call("GET", path, API_KEY, params));
	}

	protected JSONObject post(String path, String... params) throws Exception {
		return new JSONObject(call("POST", path, API_KEY, params));
	}

	/**
	 * A browser's HTTP session, its attributes in the map, with its push session of that id in PNSProvider, the texts
	 * pushed to it added to received; the push session goes at the end of the test.
	 */
	protected HttpSession browser(String id, Map<String, Object> attributes, List<String> received) {
		// Only the attribute methods use the map. Every other HttpSession method returns null,
		// which fails for a method returning a primitive.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getAttribute": return attributes.get(a[0]);
				case "setAttribute": attributes.put((String) a[0], a[1]); return null;
				case "removeAttribute": attributes.remove(a[0]); return null;
				default: return null;
			}
		});
		RemoteEndpoint.Async remote = (RemoteEndpoint.Async) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RemoteEndpoint.Async.class }, (p, m, a) -> {
			if ("sendText".equals(m.getName())) {
				received.add((String) a[0]);
			}
			return null;
		});
		Map<String, Object> userProperties = new HashMap<String, Object>();
		userProperties.put("httpSession", httpSession);
		// hashCode and equals must be answered here by identity: a Proxy routes them to this
		// handler, and a null hashCode would throw.
		push = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getId": return id;
				case "isOpen": return true;
				case "getUserProperties": return userProperties;
				case "getAsyncRemote": return remote;
				case "hashCode": return System.identityHashCode(p);
				case "equals": return p == a[0];
				default: return null;
			}
		});
		// push holds one session only; if browser is called twice in a test, only the last session
		// is removed after it.
		PNSProvider.addSession(push);
		return httpSession;
	}

	@After
	public void removePushSession() {
		if (push != null) {
			PNSProvider.removeSession(push);
			push = null;
		}
	}
}

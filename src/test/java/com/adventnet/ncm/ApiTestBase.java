package com.adventnet.ncm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.host.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.Before;

/**
 * Starts the program as the start does (once, on a free port, against a fresh schema of the
 * ncm_test database), empties the database before each test and calls the API over HTTP as user "admin" (apiKey
 * "testkey", role Administrator).
 */
public abstract class ApiTestBase {

	protected static final String API_KEY = "testkey";
	private static Server server;
	protected static String baseUrl;

	@Before
	public void startAndEmpty() throws Exception {
		synchronized (ApiTestBase.class) {
			if (server == null) {
				if (System.getProperty("db.url") == null) {
					System.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/ncm_test");
				}
				// A fresh schema each run, so that the tables are those the schema files define now.
				try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
					st.execute("DROP SCHEMA public CASCADE");
					st.execute("CREATE SCHEMA public");
				}
				server = HostServer.start(0);
				baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			}
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SELECT tablename FROM pg_tables WHERE schemaname = 'public'")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			if (!tables.isEmpty()) {
				st.execute("TRUNCATE " + String.join(", ", tables) + " RESTART IDENTITY CASCADE");
			}
		}
		addUser("admin", API_KEY, "Administrator");
	}

	/** Adds a login with the API key and role; returns its LOGIN_ID. */
	protected long addUser(String name, String apiKey, String role) throws Exception {
		long loginId = insert("INSERT INTO AaaLogin (NAME) VALUES (?) RETURNING LOGIN_ID", name);
		long accountId = insert("INSERT INTO AaaAccount (LOGIN_ID) VALUES (?) RETURNING ACCOUNT_ID", loginId);
		long roleId = insert("INSERT INTO AaaRole (NAME) VALUES (?) ON CONFLICT (NAME) DO UPDATE SET NAME = EXCLUDED.NAME RETURNING ROLE_ID", role);
		sql("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (?, ?)", accountId, roleId);
		sql("INSERT INTO APIKey (API_KEY, LOGIN_ID) VALUES (?, ?)", apiKey, loginId);
		return loginId;
	}

	protected void sql(String sql, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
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
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** GET or POST of /api/json/<path> with name, value pairs and the test user's apiKey. */
	protected String call(String method, String path, String apiKey, String... params) throws Exception {
		StringBuilder query = new StringBuilder("apiKey=").append(URLEncoder.encode(apiKey, "UTF-8"));
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		boolean post = "POST".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + (post ? "" : "?" + query)).openConnection();
		conn.setRequestMethod(method);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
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
}

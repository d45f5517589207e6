/*
 * Tests the web terminal endpoints against a CLI peer made for each test. getTerminalView opens an
 * SSH session that TerminalBrowser drives by typing and by waiting for screen text.
 * getTerminalViewRenderer reports whether CLI credentials are set, and
 * checkCLIConnectionForCredentials tries a port and audits the outcome. The t endpoint is expected
 * to refuse a guest but let the administrator in. Audit rows are read straight from
 * NCMOperationAudit through row().
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.TerminalBrowser;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web terminal to an inventory device is launched (credentials, audit, forward to the terminal), and the
 * device's SSH login is tested.
 */
public class TerminalLaunchTest extends CLIDeviceTestBase {

	private CLIDevicePeer peer;
	private long resourceId;

	@Before
	public void device() throws Exception {
		peer = new CLIDevicePeer("netadmin", "s3cret", "router#", Collections.singletonMap("show version", "Cisco IOS Software, Version 15.2(4)"));
		resourceId = addCLIDevice("router-1", "Cisco_IOS", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
	}

	@After
	public void stopPeer() throws Exception {
		peer.close();
	}

	@Test
	public void terminalViewLogsInOverSshAndAuditsTheSession() throws Exception {
		TerminalBrowser browser = new TerminalBrowser(baseUrl);
		String page = browser.request("/api/json/ncmsettings/getTerminalView?apiKey=" + API_KEY + "&RESOURCEID=" + resourceId, null);
		// The page title carries the user and host of the session.
		assertTrue(page, page.contains("window.document.title = 'SSH netadmin@127.0.0.1'"));
		String session = TerminalBrowser.sessionId(page);
		// Waits up to 15 s for the prompt before typing, so the command is sent only after login.
		assertTrue(browser.waitForScreen(session, "router#", 15000).contains("router#"));
		// "\r" submits the line as the Enter key would.
		browser.type(session, "show version\r");
		assertTrue(browser.waitForScreen(session, "Cisco IOS", 10000).contains("Cisco IOS Software, Version 15.2(4)"));
		assertEquals("show version", peer.received.get(0));

		// PostgreSQL folds unquoted identifiers to lower case, so the columns are read back as
		// "operationname" and so on.
		JSONObject audit = row("SELECT OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, MESSAGE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
		assertEquals("SSH Access", audit.getString("operationname"));
		assertEquals("SUCCESS", audit.getString("operationstatus"));
		assertEquals("admin", audit.getString("invokedby"));
		// The message has a space after "@", and ".+" accepts whatever client origin is recorded.
		assertTrue(audit.getString("message").matches("SSH session to netadmin@ 127\\.0\\.0\\.1 from .+ established successfully"));
	}

	@Test
	public void rendererTellsWhetherTheDeviceHasCliCredentials() throws Exception {
		JSONObject result = get("ncmsettings/getTerminalViewRenderer", "RESOURCEID", String.valueOf(resourceId));
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		assertEquals("127.0.0.1", result.getString("hostOrIP"));

		// The update has no WHERE clause, so every protocol combination switches to SNMP, leaving
		// the device without Telnet or SSH credentials.
		sql("UPDATE NCMProtocolCombination SET MANAGEMENTPROTOCOLID = ?", protocolId("SNMP"));
		result = get("ncmsettings/getTerminalViewRenderer", "RESOURCEID", String.valueOf(resourceId));
		assertFalse(result.getBoolean("isSuccess"));
		assertTrue(result.getBoolean("CredentialsNotSetForTelnetSSH"));
	}

	@Test
	public void cliConnectionCheckAuditsReachableAndUnreachablePorts() throws Exception {
		JSONObject result = get("ncmsettings/checkCLIConnectionForCredentials", "resourceId", String.valueOf(resourceId), "protocol", "SSH",
				"port", String.valueOf(peer.getPort()));
		assertTrue(result.getBoolean("isSuccess"));
		long auditId = result.getLong("auditID");
		assertEquals("SUCCESS", row("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATION_AUDIT_ID = " + auditId).getString("operationstatus"));

		int closedPort;
		// Binds a free port and closes it at once, which gives a port with nothing listening so
		// that the connection check fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		result = get("ncmsettings/checkCLIConnectionForCredentials", "resourceId", String.valueOf(resourceId), "protocol", "SSH",
				"port", String.valueOf(closedPort));
		assertFalse(result.getBoolean("isSuccess"));
		assertTrue(result.getJSONObject("error").has("message"));
		// There is no device filter; the first FAILURE row is read, and the failed check is
		// expected to have written it.
		JSONObject failed = row("SELECT OPERATIONSTATUS, MESSAGE FROM NCMOperationAudit WHERE OPERATIONSTATUS = 'FAILURE'");
		// replaceAll cuts everything after "from ", so the variable client origin is not compared.
		assertEquals("Failed to establish SSH session to netadmin@ 127.0.0.1 from ", failed.getString("message").replaceAll("from .*", "from "));
	}

	@Test
	public void terminalByTNeedsTheDeviceManagementPermission() throws Exception {
		addUser("guest", "guestkey", "Guest");
		// Called with the guest's own key; the Guest role is expected to lack the permission.
		JSONObject refused = new JSONObject(call("GET", "ncmsettings/t", "guestkey", "RESOURCEID", String.valueOf(resourceId)));
		assertFalse(refused.getBoolean("isSuccess"));

		// the administrator holds the permission
		TerminalBrowser browser = new TerminalBrowser(baseUrl);
		String page = browser.request("/api/json/ncmsettings/t?apiKey=" + API_KEY + "&RESOURCEID=" + resourceId + "&PROTOCOL=SSH", null);
		assertTrue(browser.waitForScreen(TerminalBrowser.sessionId(page), "router#", 15000).contains("router#"));
	}

	/**
	 * Asserts that at least one row exists, then returns only the first row as a JSON object keyed
	 * by column label.
	 */
	private JSONObject row(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				ResultSet rs = c.createStatement().executeQuery(query)) {
			assertTrue("no row for " + query, rs.next());
			JSONObject o = new JSONObject();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				o.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
			}
			return o;
		}
	}
}

/*
 * Checks the browser terminal to a device over telnet and SSH, and the recording of each session.
 * TerminalBrowser opens a terminal page through the API, reads the session id from it, polls the
 * screen and types keys, while CLIDevicePeer plays the device. The recording is looked up through
 * the Operation Audit entry of the session: while the session is open a file path is stored, and
 * once the user exits the text is stored and the file is gone. A refused login and a browser
 * without an API session are checked too.
 */
package com.adventnet.ncm.virtualterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.TerminalBrowser;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import org.junit.Test;

/**
 * The browser terminal (WebTerminalController) to a device over telnet or SSH; the session listener
 * that stores the session's recording with its audit entry.
 */
public class WebTerminalTest extends CLIDeviceTestBase {

	@Test
	public void telnetSessionToCustomDeviceIsRecordedIntoItsAudit() throws Exception {
		// The peer logs in "ops" with "pw1", shows "sw>" and answers "show clock".
		try (CLIDevicePeer peer = new CLIDevicePeer("ops", "pw1", "sw>", Collections.singletonMap("show clock", "12:00:00 UTC Tue Jan 2 2024"), true)) {
			// Adds a custom terminal device that uses telnet to the peer's port with the same
			// credentials.
			post("ncmsettings/addCustomTerminalDevice", "host", "127.0.0.1", "type", "TELNET", "port", String.valueOf(peer.getPort()),
					"loginName", "ops", "password", "pw1", "prompt", ">");
			long deviceId = insert("SELECT TERMINALDEVICEID FROM NCMTerminalDevices");
			TerminalBrowser browser = new TerminalBrowser(baseUrl);
			String page = browser.request("/api/json/ncmsettings/t?apiKey=" + API_KEY + "&deviceType=Custom&PROTOCOL=telnet&RESOURCEID=" + deviceId, null);
			String session = TerminalBrowser.sessionId(page);
			assertTrue(browser.waitForScreen(session, "sw&gt;", 15000).contains("login: ops")); // the screen is HTML
			browser.type(session, "show clock\r");
			assertTrue(browser.waitForScreen(session, "12:00:00 UTC", 10000).contains("12:00:00 UTC Tue Jan 2 2024"));

			long auditId = insert("SELECT OPERATION_AUDIT_ID FROM NCMOperationAudit WHERE OPERATIONNAME = 'TELNET Access (Custom Terminal Device)'");
			String fileName = text("SELECT FILENAME FROM NCMRecordedFile WHERE OPERATION_AUDIT_ID = " + auditId);
			// The path is stored while the session is still open.
			assertNotNull(fileName); // noted once the login succeeded
			assertTrue(new File(fileName).isFile());

			browser.type(session, "exit\r");
			String recording = null;
			// Polls up to 50 times at 200 ms, about ten seconds, until the stored message holds
			// the typed command.
			for (int i = 0; i < 50 && (recording == null || !recording.contains("show clock")); i++) {
				Thread.sleep(200);
				recording = text("SELECT MESSAGE FROM NCMRecordedFile WHERE OPERATION_AUDIT_ID = " + auditId);
			}
			assertTrue(recording, recording.contains("sw>show clock") && recording.contains("12:00:00 UTC Tue Jan 2 2024"));
			// Once the session ends, the text is kept in the table and the file is deleted.
			assertFalse(new File(fileName).exists());
			assertTrue(browser.request("/t?c&WEB_SESSION_ID=" + session, "").contains("window.close()"));
		}
	}

	@Test
	public void refusedSshLoginIsShownAndKeysAreHeldBack() throws Exception {
		try (CLIDevicePeer peer = new CLIDevicePeer("netadmin", "s3cret", "router#", Collections.emptyMap())) {
			// The password is wrong, so the SSH login has to fail.
			long resourceId = addCLIDevice("router-1", "Cisco_IOS", "Cisco", "SSH", peer.getPort(), "netadmin", "wrong", "#");
			TerminalBrowser browser = new TerminalBrowser(baseUrl);
			String session = TerminalBrowser.sessionId(browser.request("/api/json/ncmsettings/getTerminalView?apiKey=" + API_KEY
					+ "&RESOURCEID=" + resourceId, null));
			assertTrue(browser.waitForScreen(session, "Failed to connect", 15000).contains("Failed to connect"));
			// The peer received nothing, so no typed keys went through.
			assertTrue(peer.received.isEmpty());
			// A failed login leaves no recording row.
			assertEquals(null, text("SELECT FILENAME FROM NCMRecordedFile"));
		}
	}

	@Test
	public void terminalAnswersOnlyApiClientSessions() throws Exception {
		TerminalBrowser stranger = new TerminalBrowser(baseUrl);
		stranger.request("/t?c&WEB_SESSION_ID=1", "");
		// A request to the terminal without an API client session gets status 500.
		assertEquals(500, stranger.lastStatus);
	}

	/**
	 * First column of the first row, or null when the query returns no rows.
	 */
	private String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

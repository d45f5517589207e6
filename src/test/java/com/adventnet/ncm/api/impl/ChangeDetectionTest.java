/*
 * Checks configuration change detection through syslog. devices starts a CLI peer that answers a
 * fixed set of commands, adds two devices that point at it, and seeds vendor logging levels, the
 * syslog server and forwarder addresses, the enable and disable operations and their command
 * templates. The tests read the page data, run enable and then disable while checking the commands
 * the peer received and the STATE row, and check that an address not of this server is refused.
 * stopPeer closes the peer after each test.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Configuration change detection through syslog: the page data of the devices, and enabling it on a device
 * over SSH (a peer on 127.0.0.1).
 */
public class ChangeDetectionTest extends CLIDeviceTestBase {

	private CLIDevicePeer peer;
	private long resourceId, otherId;

	@Before
	public void devices() throws Exception {
		Map<String, String> answers = new HashMap<String, String>();
		// These are the expanded commands the templates produce; each one is answered with empty
		// output.
		for (String cmd : new String[] {"configure terminal", "logging host 192.0.2.10", "logging trap informational", "no logging host 192.0.2.10", "end"}) {
			answers.put(cmd, "");
		}
		// Accepts only these credentials and answers with the prompt router#.
		peer = new CLIDevicePeer("netadmin", "s3cret", "router#", answers);
		resourceId = addCLIDevice("router-1", "Cisco_IOS", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
		// The second device has a vendor with no logging levels, so it ends up in the
		// not-supported list.
		otherId = addCLIDevice("fw-1", "Other_FW", "Acme", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
		long vendorId = insert("SELECT VENDORID FROM NCMVendor WHERE VENDORNAME = 'Cisco'");
		// SEQUENCEID orders the levels: notifications (sequence 1) comes before informational
		// (sequence 2), as the page data shows.
		sql("INSERT INTO NCMVendorSyslogTrackingLevel (VENDORID, LOGGING_LEVEL, LOGGING_LEVEL_NUMBER, SEQUENCEID) VALUES (?, 'informational', '6', 2),"
				+ " (?, 'notifications', '5', 1)", vendorId, vendorId);
		// The server's own syslog address; an address not stored here is refused.
		sql("INSERT INTO NCMTftpScpSyslogIpAddress (PROPERTYNAME, PROPERTYVALUE) VALUES ('SyslogServerIP', '192.0.2.10')");
		sql("INSERT INTO NCMSyslogFrwdIP (IPADDRESS) VALUES ('198.51.100.7')");
		long enable = insert("INSERT INTO NCMOperation (OPERATIONNAME, OPERATIONTYPE) VALUES ('EnableConfigChangeTrackingThruSyslog', 'Configuration') RETURNING OPERATIONID");
		long disable = insert("INSERT INTO NCMOperation (OPERATIONNAME, OPERATIONTYPE) VALUES ('DisableConfigChangeTrackingThruSyslog', 'Configuration') RETURNING OPERATIONID");
		// The operations are linked only to router-1's protocol entry: group 11 enables and group
		// 12 disables.
		long combinationId = insert("SELECT DEVICEPROTOCOLID FROM NCMResourcesProtocol WHERE RESOURCEID = ?", resourceId);
		sql("INSERT INTO NCMDeviceOperation (DEVICEPROTOCOLID, OPERATIONID, EXECUTIONGROUPID) VALUES (?, ?, 11), (?, ?, 12)", combinationId, enable, combinationId, disable);
		// The {UserInput:...} placeholders are filled from the request: HostIpAddress from
		// SYSLOGSERVERIP, and LoggingLevel from the name part of the chosen level.
		sql("INSERT INTO NCMCommandRecord (RECORDID, COMMAND) VALUES ('ConfT', 'configure terminal'), ('LogHost', 'logging host {UserInput:HostIpAddress}'),"
				+ " ('LogTrap', 'logging trap {UserInput:LoggingLevel}'), ('NoLogHost', 'no logging host {UserInput:HostIpAddress}'), ('End', 'end')");
		// SEQUENCEID orders the commands within a group: group 11 runs ConfT, LogHost, LogTrap and
		// End, and group 12 runs ConfT, NoLogHost and End.
		sql("INSERT INTO NCMExecutionGroupInfo (EXECUTIONGROUPID, SEQUENCEID, RECORDID) VALUES (11, 1, 'ConfT'), (11, 2, 'LogHost'), (11, 3, 'LogTrap'),"
				+ " (11, 4, 'End'), (12, 1, 'ConfT'), (12, 2, 'NoLogHost'), (12, 3, 'End')");
	}

	@After
	public void stopPeer() throws Exception {
		peer.close();
	}

	@Test
	public void pageDataGroupsSupportingDevicesByVendor() throws Exception {
		JSONObject result = get("ncmsettings/getChangeDetection", "RESOURCEID", resourceId + "," + otherId);
		// Only the vendor that has logging levels gets an entry.
		JSONObject vendor = result.getJSONArray("SelectedDevices").getJSONObject(0);
		assertEquals("Cisco", vendor.getString("VendorName"));
		assertEquals("[\"router-1\"]", vendor.getJSONArray("SelectedDevice").toString());
		JSONArray levels = vendor.getJSONArray("LoggingLevel");
		// levelWithNo joins the level name and its number, for example notifications,5.
		assertEquals("notifications,5", levels.getJSONObject(0).getString("levelWithNo"));
		assertEquals("informational,6", levels.getJSONObject(1).getString("levelWithNo"));
		assertEquals("[\"fw-1\"]", result.getJSONArray("NotSupportedList").toString());
		assertEquals("192.0.2.10", result.getJSONArray("SyslogServerIPs").getString(0));
		assertEquals("[\"198.51.100.7\"]", result.getJSONArray("ForwarderIP").toString());
	}

	@Test
	public void enablingConfiguresTheDeviceAndThenDisablingIt() throws Exception {
		JSONObject result = post("ncmsettings/exeChangeDetection", "TRACKING_OPTION", "enabled", "SYSLOGSERVERIP", "192.0.2.10",
				"VENDORS", "[{\"LOGGING_LEVEL\":\"informational,6\",\"DEVICES\":\"" + resourceId + "\"}]");
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		// The commands run in the background, so the test polls until STATE reads Enabled.
		assertEquals("Enabled", waitForState("Enabled"));
		// The expanded commands, in group order: logging host takes the server address and logging
		// trap takes the level name.
		assertEquals(Arrays.asList("configure terminal", "logging host 192.0.2.10", "logging trap informational", "end"), peer.received);
		// The audit stores the operation under a spaced display name, not the OPERATIONNAME of
		// NCMOperation.
		assertEquals("SUCCESS", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATIONNAME = 'Enable Config Change Tracking Thru Syslog'"));

		// Cleared so the disable run's commands are compared on their own.
		peer.received.clear();
		post("ncmsettings/exeChangeDetection", "TRACKING_OPTION", "disabled", "SYSLOGSERVERIP", "192.0.2.10",
				"VENDORS", "[{\"LOGGING_LEVEL\":\"--None--\",\"DEVICES\":\"" + resourceId + "\"}]");
		assertEquals("Disabled", waitForState("Disabled"));
		assertEquals(Arrays.asList("configure terminal", "no logging host 192.0.2.10", "end"), peer.received);
	}

	@Test
	public void anAddressNotOfThisServerIsRefused() throws Exception {
		JSONObject result = post("ncmsettings/exeChangeDetection", "TRACKING_OPTION", "enabled", "SYSLOGSERVERIP", "203.0.113.99",
				"VENDORS", "[{\"LOGGING_LEVEL\":\"informational,6\",\"DEVICES\":\"" + resourceId + "\"}]");
		assertFalse(result.getBoolean("isSuccess"));
		// The request is refused before any command reaches the device.
		assertTrue(result.getString("statusMsg").startsWith("Invalid Syslog Server IP found"));
		assertTrue(peer.received.isEmpty());
	}

	private String waitForState(String state) throws Exception {
		String current = null;
		// Polls at most 100 times every 200 ms, about twenty seconds; it returns the last value
		// read, so a timeout shows up as a mismatch in the caller's assertEquals.
		for (int i = 0; i < 100 && !state.equals(current); i++) {
			Thread.sleep(200);
			// resourceId is a long, so it is concatenated into the query text rather than bound as
			// a parameter.
			current = text("SELECT STATE FROM NCMSyslogTrackingState WHERE RESOURCEID = " + resourceId);
		}
		return current;
	}

	private String text(String query) throws Exception {
		// Returns the first column of the first row, or null when there are no rows.
		try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

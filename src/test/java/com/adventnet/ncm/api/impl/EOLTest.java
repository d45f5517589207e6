/*
 * Checks the EOL device lists and the mark-EOL action against a database seeded before each test.
 * Setup adds four devices: two switches of one model recorded as lacking EOL data, one router
 * whose end-of-sale date has passed and one whose dates lie ahead. It then gives the admin login
 * an e-mail contact and points the mail settings at a local listener. Marking a device mails the
 * request to that listener and flips the status of every device of the same model, which the
 * status helper reads back from the not-available list. The after-method closes the listener and
 * clears the settings.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.nms.util.NmsUtil;

/**
 * EOL lists and marking a device EOL, which mails the EOL data request through the mail server (ncmsettings).
 */
public class EOLTest extends InventoryTestBase {

	private long coreA;
	private long coreB;
	private long edgeC;
	private long edgeD;
	/**
	 * Local SMTP listener shared by setup, tests and teardown; tests read its sender, recipients
	 * and raw messages and can set it to refuse.
	 */
	private ReportTestSupport.MailPeer smtp;
	private String ciscoType;

	@Before
	public void devicesAndMailServer() throws Exception {
		coreA = addDevice("core-a", "10.4.0.1", "Cisco Switch", "C3750", "12.2");
		coreB = addDevice("core-b", "10.4.0.2", "Cisco Switch", "C3750", "12.2");
		edgeC = addDevice("edge-c", "10.4.0.3", "Juniper Router", "MX80", "18.1");
		edgeD = addDevice("edge-d", "10.4.0.4", "Juniper Router", "MX104", "18.1");
		// Read back from the table so that the assertions and markEOL parameters match whatever
		// value the device helper stored.
		ciscoType = (String) sqlValue("SELECT DISPLAYTYPE FROM NCMDevices WHERE RESOURCEID = ?", coreA);
		// Both switches start as DATANOTSENT, the state reported until a request has been mailed.
		sql("INSERT INTO NCMDeviceNotEOL (RESOURCEID, EOLOPERATIONSTATUS) VALUES (?, 'DATANOTSENT'), (?, 'DATANOTSENT')", coreA, coreB);
		// edge-c has FUTURE_EOL false and a past end-of-sale date, so it belongs in the EOL list;
		// edge-d has FUTURE_EOL true, so it belongs in the announced list.
		sql("INSERT INTO NCMDeviceEOL (RESOURCEID, RESOURCENAME, SERIES, MODEL, ENDOFSALEDATE, ENDOFSUPPORTDATE, FUTURE_EOL)"
				+ " VALUES (?, 'edge-c', 'S-MX80', 'MX80', '2019-01-31', '2024-01-31', FALSE), (?, 'edge-d', 'S-MX104', 'MX104', '2030-06-30', '2035-06-30', TRUE)",
				edgeC, edgeD);
		// Links the admin login to a user with an e-mail contact; markEOL copies that address into
		// the recipients and the mail body.
		long userId = insert("INSERT INTO AaaUser (FIRST_NAME) VALUES ('Admin') RETURNING USER_ID");
		long contact = insert("INSERT INTO AaaContactInfo (EMAILID) VALUES ('admin@example.org') RETURNING CONTACTINFO_ID");
		sql("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)", userId, contact);
		sql("UPDATE AaaLogin SET USER_ID = ? WHERE NAME = 'admin'", userId);
		smtp = new ReportTestSupport.MailPeer();
		// The listener's port goes into the settings table, and the reload below makes the server
		// use it.
		sql("INSERT INTO MailServerDetails (SERVERID, SERVERNAME, PORT, FROMEMAILID) VALUES (1, '127.0.0.1', ?, 'ncm@example.org')", smtp.port());
		NmsUtil.loadMailServerSettings();
	}

	@After
	public void stopPeer() throws Exception {
		// Runs after every test, failing ones included, so each test starts with a fresh listener
		// and no leftover mail settings.
		smtp.close();
		sql("DELETE FROM MailServerDetails");
		NmsUtil.loadMailServerSettings();
	}

	/**
	 * Scans the not-available list for the device's row and returns its sixth cell, the EOL
	 * operation status; returns null when the device is not in the list.
	 */
	private String status(long resourceId) throws Exception {
		JSONArray rows = get("ncmsettings/eolDataNotAvailable").getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getLong("id") == resourceId) {
				return rows.getJSONObject(i).getJSONArray("cell").getString(5);
			}
		}
		return null;
	}

	@Test
	public void devicesAreListedByTheirEOLData() throws Exception {
		JSONObject notAvailable = get("ncmsettings/eolDataNotAvailable");
		assertEquals(2, notAvailable.getInt("records"));
		// Cells hold id, name, display type, series, model and status, in that order.
		assertEquals("[" + coreA + ",\"core-a\",\"" + ciscoType + "\",\"S-C3750\",\"C3750\",\"DATANOTSENT\"]",
				notAvailable.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").toString());
		JSONArray eol = get("ncmsettings/eolDevices").getJSONArray("rows");
		assertEquals(1, eol.length());
		JSONArray cell = eol.getJSONObject(0).getJSONArray("cell");
		assertEquals(edgeC, cell.getLong(0));
		assertEquals("MX80", cell.getString(4));
		assertEquals("2019-01-31", cell.getString(5));
		assertEquals("2024-01-31", cell.getString(8));
		JSONArray announced = get("ncmsettings/eolAnnouncedDevices").getJSONArray("rows");
		assertEquals(1, announced.length());
		assertEquals(edgeD, announced.getJSONObject(0).getLong("id"));
	}

	@Test
	public void markingEOLMailsTheRequestAndMarksTheSameModels() throws Exception {
		// The series and model sent here match both switches, which is why core-b changes state as
		// well.
		JSONObject marked = post("ncmsettings/markEOL", "RESOURCEID", "" + coreA, "DISPLAYTYPE", ciscoType, "MODEL", "C3750", "SERIES", "S-C3750");
		assertTrue(marked.toString(), marked.getBoolean("isSuccess"));
		assertEquals("The EOL data request is sent.", marked.getString("statusMsg"));
		assertEquals("ncm@example.org", smtp.from);
		assertEquals("[product-support@vendor.example, admin@example.org]", smtp.recipients.toString());
		String data = smtp.messages.get(0);
		assertTrue(data, data.contains("Subject: Device EOL Data"));
		// The text after the first blank line, where the mail headers end, is base64-decoded
		// before it is searched.
		String body = new String(Base64.getMimeDecoder().decode(data.substring(data.indexOf("\n\n") + 2).trim()), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("Personality--" + ciscoType + "<br> Series--S-C3750<br>Model--C3750<br>Email-id-- admin@example.org"));
		assertEquals("DATASENT", status(coreA));
		assertEquals("DATASENT", status(coreB));

		// marking it again takes the request back, for the devices of the same model too
		assertTrue(post("ncmsettings/markEOL", "RESOURCEID", "" + coreB, "DISPLAYTYPE", ciscoType, "MODEL", "C3750", "SERIES", "S-C3750").getBoolean("isSuccess"));
		assertEquals("DATANOTSENT", status(coreA));
		assertEquals("DATANOTSENT", status(coreB));
	}

	@Test
	public void aMailServerThatRefusesLeavesTheDeviceUnmarked() throws Exception {
		// Makes the listener reject the message so the send fails; the device must then keep
		// DATANOTSENT.
		smtp.refuse = true;
		JSONObject marked = post("ncmsettings/markEOL", "RESOURCEID", "" + coreA, "DISPLAYTYPE", ciscoType, "MODEL", "C3750", "SERIES", "S-C3750");
		assertFalse(marked.getBoolean("isSuccess"));
		assertEquals("Sending the EOL data request failed.", marked.getString("statusMsg"));
		assertEquals("DATANOTSENT", status(coreA));
	}
}

/*
 * Drives the EOL report endpoints through the HTTP helpers of the shared test base, then checks
 * both the JSON replies and the database rows they leave behind. The first test seeds three
 * devices: two switches of one model with no EOL rows, and a router that already has EOL data. It
 * checks that a refresh leaves the EOL table alone and that the data request is refused until a
 * mail server is set, after which the local listener receives a CSV of the devices that lack data.
 * The second test checks the licence message for the default caller and the permission message for
 * an operator key.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The EOL report (prerender, refresh of the EOL data, request of EOL data by mail) with the scheduled refresh, and
 * shared device templates: the online data service is behind the AMS licence, which refuses.
 */
public class EOLReportTest extends ReportTestSupport {

	@Test
	public void eolDataRefreshStopsAtTheLicenceAndRequestIsMailed() throws Exception {
		// The two switches share vendor, type and model, yet each becomes its own CSV row; only
		// the first gets a SysOID mapping, which is why the second CSV row ends with an empty
		// column.
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		device("core-sw2", "10.0.0.2", "Cisco", "Switch", "C9300", "17.3");
		long edge = device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		sql("INSERT INTO NCMDeviceSysoidMapping (RESOURCEID, SYSOID) VALUES (?, '.1.3.6.1.4.1.9.1.2494'), (?, '.1.3.6.1.4.1.2636.1.1.1.2.150')", core, edge);
		// Only the router has an EOL row, so the request CSV leaves it out and the table count
		// stays at one after the refresh.
		sql("INSERT INTO NCMDeviceEOL (RESOURCEID, RESOURCENAME, SERIES, MODEL, ENDOFSALEDATE) VALUES (?, 'edge-rt1', 'MX', 'MX204', '2030-01-31')", edge);

		assertEquals("DeviceEOLReport_RTab", get("ncmreports/getEOLEOSReportPreRender").getString("CUSTOMIZE_DATA_VIEWNAME"));
		// Without the EOL data file the online data service would be asked, but the AMS licence refuses: nothing changes.
		JSONObject updated = post("ncmreports/updateEOL");
		assertTrue(updated.getBoolean("isSuccess"));
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMDeviceEOL"));

		// No mail server is configured at this point, so the request fails before any mail is
		// built.
		JSONObject noServer = post("ncmreports/requestToUpdateEOLEOSData");
		assertFalse(noServer.getBoolean("isSuccess"));
		assertEquals("Configure the mail server settings to send the request.", noServer.getString("msg"));
		try (MailPeer peer = new MailPeer()) {
			useMailServer(peer);
			JSONObject sent = post("ncmreports/requestToUpdateEOLEOSData");
			assertTrue(sent.toString(), sent.getBoolean("isSuccess"));
			assertEquals("[support@vendor.example]", peer.recipients.toString());
			Map<String, byte[]> files = MailPeer.attachments(peer.messages.get(0));
			// Rows follow the order in which the switches were added, and the device template
			// column joins vendor and type with a slash.
			assertEquals("Series,Model,Device Type,Device Template,SysOID\nC9,C9300,Switch,Cisco/Switch,.1.3.6.1.4.1.9.1.2494\nC9,C9300,Switch,Cisco/Switch,\n",
					new String(files.get("Request_For_EOL_Data_Update.csv"), StandardCharsets.UTF_8));
		} finally {
			// Runs even when an assertion fails, so later tests see no configured mail server.
			sql("DELETE FROM MailServerDetails");
			NmsUtil.loadMailServerSettings();
		}
	}

	@Test
	public void sharedDeviceTemplatesNeedTheLicence() throws Exception {
		JSONObject shared = get("ncmsettings/sharedDeviceTemplates", "page", "1", "rows", "10");
		assertFalse(shared.getBoolean("isSuccess"));
		assertEquals("Shared device templates need a valid licence.", shared.getString("statusMsg"));
		addUser("operator", "operatorkey", "Operator");
		// The operator call is stopped on role rather than on licence, so it gives a different
		// message from the default caller above.
		JSONObject refused = new JSONObject(call("GET", "ncmsettings/sharedDeviceTemplates", "operatorkey"));
		assertEquals("You are not authorized to perform this operation.", refused.getString("statusMsg"));
	}
}

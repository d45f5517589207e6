/*
 * Checks the vulnerability data life cycle: importing a checksummed file, re-importing after a
 * firmware change, starting the online sync, moving its schedule, handing data to probes and
 * requesting updates by mail. Tests change behaviour through URLs in SystemProperties, NmsUtil
 * flags, a system property and the local channel. Each test restores what it changed in a finally
 * block so that later tests see the defaults. Outside services are reached through local HTTP and
 * SMTP listeners.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Vulnerability data import, sync start, update state, periodic time and data requests.
 */
public class FirmwareVulnDataSyncTest extends FirmwareVulnTestBase {

	@Test
	public void importLoadsDataAndChecksDevices() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		// R2's version differs from R1's only in the case of one letter, yet it still matches: the
		// five open rows are R1's two, R2's two and J1's one.
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)m1");
		long j1 = addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		long x1 = addFvDevice("X1", "10.0.0.4", "Cisco", "IOS", "15.0");
		JSONObject result = importData(DATA);
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("Vulnerability data is being imported.", result.getString("msg"));

		JSONObject status = get("ncmcompliance/getFVLastUpdatedDetails");
		assertEquals("SUCCESS", status.getString("lastUpdateStatus"));
		// Any value other than the dash placeholder shows that an update time was recorded.
		assertFalse("-".equals(status.getString("lastUpdateTime")));
		// the licence check of the online sync refuses
		assertFalse(status.getBoolean("isSuccess"));
		assertEquals("Vulnerability data cannot be updated: the license check failed.", status.getString("statusMsg"));

		assertEquals(3, count("SELECT COUNT(*) FROM NCMFVVULNERABILITYDETAILS"));
		assertEquals(5, count("SELECT COUNT(*) FROM VULNERABLEDEVICES WHERE STATE = 'Open'"));
		assertEquals(0, count("SELECT COUNT(*) FROM VULNERABLEDEVICES WHERE RESOURCEID = " + x1));
		assertEquals(1, count("SELECT COUNT(*) FROM NCMFirmVulDeviceSeverityHolder WHERE SEVERITY = 'Critical' AND RESOURCEID = " + r1));
		assertEquals(1, count("SELECT COUNT(*) FROM NCMFirmVulDeviceSeverityHolder WHERE SEVERITY = 'Important' AND RESOURCEID = " + j1));
		// a missing severity comes from the score
		assertEquals(1, count("SELECT COUNT(*) FROM NCMFVVULNERABILITYDETAILS d JOIN NCMFVSeverityDetails s ON s.SEVERITYID = d.SEVERITYID"
				+ " WHERE d.CVEID = 'CVE-2023-0002' AND s.SEVERITYNAME = 'Important'"));
		assertEquals(2, count("SELECT COUNT(*) FROM VULNERABILITYDISCOVERYREPORT"));
		assertEquals(5, count("SELECT COUNT(*) FROM NCMCVEHistory WHERE STATE = 'Open'"));
	}

	@Test
	public void reimportAfterFirmwareChangeMarksFixed() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		importData(DATA);
		// Moving R1 to 12.4 before re-importing marks the two CVEs of its old version as fixed and
		// leaves one open for 12.4.
		sql("UPDATE NCMResource SET OSVERSION = '12.4' WHERE RESOURCEID = ?", r1);
		assertTrue(importData(DATA).getBoolean("isSuccess"));
		assertEquals(1, count("SELECT COUNT(*) FROM VULNERABLEDEVICES WHERE RESOURCEID = " + r1));
		assertEquals(2, count("SELECT COUNT(*) FROM NCMFVResourceStatus WHERE STATE = 'Fixed' AND RESOURCEID = " + r1));
		// Both firmware versions are kept in the history.
		assertEquals(2, count("SELECT COUNT(*) FROM NCMResourceFirmwareHistory WHERE RESOURCEID = " + r1));
		assertEquals(1, count("SELECT COUNT(*) FROM NCMFirmVulDeviceSeverityHolder WHERE SEVERITY = 'Low' AND RESOURCEID = " + r1));
		// The fix trend of CVE-2023-0001 counts R1 as one fixed device.
		assertEquals(1, count("SELECT FIXED_DEVICES_COUNT FROM NCMFVFixTrend t JOIN NCMFVVULNERABILITYDETAILS d ON d.VULID = t.VULID WHERE d.CVEID = 'CVE-2023-0001'"));
	}

	@Test
	public void importRefusesWrongChecksumAndInvalidFile() throws Exception {
		// The checksum covers the data plus a trailing space, so it cannot match the uploaded
		// content.
		JSONObject result = upload("ncmcompliance/importVulData", "FVDATA.dat", DATA, "checkSum", checkSum(DATA + " "));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The checksum does not match the file.", result.getString("msg"));
		result = upload("ncmcompliance/importVulData", "FVDATA.dat", "not json", "checkSum", checkSum("not json"));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The file is not valid vulnerability data.", result.getString("msg"));
		// Sending no file part at all gives the same invalid-file message as unparsable content.
		result = post("ncmcompliance/importVulData", "checkSum", checkSum(DATA));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The file is not valid vulnerability data.", result.getString("msg"));
		assertEquals(0, count("SELECT COUNT(*) FROM NCMFVVULNERABILITYDETAILS"));
		// Each of the three refused imports is audited, while no vulnerability row is written.
		assertEquals(3, count("SELECT COUNT(*) FROM NCM_UserAudit"));
	}

	@Test
	public void syncIsTriedUpToTheLicenceRefusal() throws Exception {
		SystemProperties props = SystemProperties.getInstance();
		// With no connectivity URL the sync stops at the internet check and reports NOINTERNET,
		// which the status endpoint shows as a connection failure.
		props.put("ncm.internet.check.url", null);
		JSONObject result = post("ncmcompliance/startFirmwareVulDataSyncProcess");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("NOINTERNET", result.getString("status"));
		assertEquals("true", get("ncmcompliance/getFVLastUpdatedDetails").getString("stratusConnFailure"));

		// Port 0 lets the system pick a free port; the handler answers every path with 200 and no
		// body (length -1), so the connectivity check passes while the feed returns nothing.
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		feed.start();
		try {
			String url = "http://127.0.0.1:" + feed.getAddress().getPort() + "/";
			props.put("ncm.internet.check.url", url);
			props.put("ncm.firmvuln.feed.url", url + "fvdata");
			result = post("ncmcompliance/startFirmwareVulDataSyncProcess");
			assertFalse(result.getBoolean("isSuccess"));
			// The connectivity check succeeds here, so the failure comes from a later step and
			// stratusConnFailure turns false.
			assertEquals("FAILURE", result.getString("status"));
			JSONObject status = get("ncmcompliance/getFVLastUpdatedDetails");
			assertEquals("FAILURE", status.getString("lastUpdateStatus"));
			assertEquals("false", status.getString("stratusConnFailure"));
		} finally {
			feed.stop(0);
			// Clearing both URLs restores the defaults for later tests.
			props.put("ncm.internet.check.url", null);
			props.put("ncm.firmvuln.feed.url", null);
		}
	}

	@Test
	public void centralHandsItsDataToEachProbeAfterTheSync() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		long j1 = addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		// Each device maps to a different probe, so the data is expected to go out twice, once per
		// probe.
		sql("INSERT INTO NCMDeviceToProbeMapping (RESOURCEID, PROBE) VALUES (?, 'probe-east'), (?, 'probe-west')", r1, j1);
		importData(DATA);
		// The flag and the server role property put this server in the central role that forwards
		// data to probes; both are reset in the finally block.
		NmsUtil.isNCMEE = true;
		System.setProperty("ncm.server.role", "1");
		// Clears deliveries left by earlier tests, so the list holds only this sync's messages.
		LocalChannel.clear();
		try {
			SystemProperties.getInstance().put("ncm.internet.check.url", null);
			assertEquals("NOINTERNET", post("ncmcompliance/startFirmwareVulDataSyncProcess").getString("status"));
			List<LocalChannel.Delivery> sent = LocalChannel.sent();
			// Deliveries may arrive on another thread, so the test polls every 100 ms, for about
			// ten seconds at most, until two are recorded.
			for (int i = 0; i < 100 && sent.size() < 2; i++) {
				Thread.sleep(100);
				sent = LocalChannel.sent();
			}
			assertEquals("[probe-east, probe-west]", sent.stream().map(d -> d.destination + "").collect(Collectors.toList()).toString());
			Map message = (Map) sent.get(1).data.getData();
			assertEquals(2607, sent.get(1).transferId);
			assertEquals(6, message.get("OperationType"));
			// The message carries the CVE table rows inside a data object; the ids are gathered
			// into a sorted set so that row order does not matter.
			Iterator cves = ((DataObject) ((Map) message.get("DataObject")).get("NCMFVVULNERABILITYDETAILS")).getRows("NCMFVVULNERABILITYDETAILS");
			Set<Object> ids = new TreeSet<Object>();
			cves.forEachRemaining(row -> ids.add(((Row) row).get("CVEID")));
			assertEquals("[CVE-2023-0001, CVE-2023-0002, CVE-2023-0003]", ids.toString());
		} finally {
			NmsUtil.isNCMEE = false;
			System.clearProperty("ncm.server.role");
		}
	}

	@Test
	public void periodicUpdateTimeMovesTheSchedule() throws Exception {
		// The time is given in 24-hour form without a leading zero; the reply shows it padded and
		// the status shows it in 12-hour form.
		JSONObject result = post("ncmcompliance/setFirmwareVulnerabilityPeriodicUpdateTime", "newTime", "3:30");
		assertTrue(result.getBoolean("isSuccess"));
		assertTrue(result.getString("nextScheduleTime").endsWith("03:30:00"));
		JSONObject status = get("ncmcompliance/getFVLastUpdatedDetails");
		assertEquals("03:30 AM", status.getString("nextUpdateTime_time"));
		post("ncmcompliance/setFirmwareVulnerabilityPeriodicUpdateTime", "newTime", "23:59");
		assertEquals("11:59 PM", get("ncmcompliance/getFVLastUpdatedDetails").getString("nextUpdateTime_time"));
		// After two changes there is still one task input row for the schedule, so a change
		// updates the schedule rather than adding another.
		assertEquals(1, count("SELECT COUNT(*) FROM Task_Input t JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'NCMFirmwareVulnerabilitydetails'"));
	}

	@Test
	public void dataUpdateIsRequestedByMail() throws Exception {
		// Reloading with no mail server row makes the first request fail with the mail-server
		// message.
		NmsUtil.loadMailServerSettings();
		JSONObject result = post("ncmcompliance/requestFirmVulDataUpdate", "vendor", "cisco", "product", "ios", "version", "15.2");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals(NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver"), result.getString("msg"));
		// Markup in a field is refused with the XSS message.
		result = post("ncmcompliance/requestFirmVulDataUpdate", "vendor", "<script>alert(1)</script>");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals(NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"), result.getString("msg"));

		try (ReportTestSupport.MailPeer peer = new ReportTestSupport.MailPeer()) {
			sql("INSERT INTO MailServerDetails (SERVERID, SERVERNAME, PORT, FROMEMAILID) VALUES (1, '127.0.0.1', ?, 'ncm@example.org')", peer.port());
			NmsUtil.loadMailServerSettings();
			result = post("ncmcompliance/requestFirmVulDataUpdate", "vendor", "cisco", "product", "ios", "version", "15.2");
			assertTrue(result.getBoolean("isSuccess"));
			assertEquals("The vulnerability data update has been requested.", result.getString("msg"));
			assertEquals("[vuln-support@mail.example]", peer.recipients.toString());
			String message = peer.messages.get(0);
			// The text after the first blank line is base64-decoded; the fields in it are joined
			// with line-break tags.
			String body = new String(Base64.getMimeDecoder().decode(message.substring(message.indexOf("\n\n") + 2)), "UTF-8");
			assertTrue(body, body.contains("vendor - cisco <br>product - ios <br>version - 15.2"));
		} finally {
			sql("DELETE FROM MailServerDetails");
			NmsUtil.loadMailServerSettings();
		}
	}
}

/*
 * Checks that device names and custom column values change through the ncmsettings API: names read
 * over SNMP from test agents, names and custom columns taken from uploaded files, a direct run of
 * HostNameUpdateScheduleThread, and custom column rows forwarded to central when the server acts
 * as a probe. The private upload helper sends one multipart file part and parses the JSON reply,
 * and the file-import tests all go through it. Tests that set NmsUtil.isNCMEE or the
 * ncm.server.role property reset both in finally, so later tests start from the defaults.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Device names read over SNMP (sysName) or taken from an imported file, custom
 * column values from an imported file.
 */
public class HostNameAndCustomColumnTest extends SnmpDeviceTestBase {

	/**
	 * Posts content as a single form part named "file" (filename devices.csv) to /api/json/<path>
	 * with the inherited API_KEY, and returns the reply parsed as JSON; the boundary includes
	 * System.nanoTime(), so it differs between calls.
	 */
	private JSONObject upload(String path, String content) throws Exception {
		String boundary = "----upload" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + "?apiKey=" + API_KEY).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			// Opening boundary, part headers, blank line, content, then the closing boundary with
			// its trailing "--", all CRLF-separated and encoded as UTF-8.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"devices.csv\"\r\n\r\n" + content + "\r\n--" + boundary
					+ "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// From status 400 upward the body is read from the error stream, so a rejected upload
		// still returns its JSON reply and does not throw here.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return new JSONObject(body.toString("UTF-8"));
	}

	@Test
	public void hostNamesOverSnmpFromMappedOrChosenProfiles() throws Exception {
		// The two agents answer to different communities (ro-a and ro-b), so a device only gets a
		// name if the profile used for it matches its agent; try-with-resources closes both
		// agents.
		try (SnmpTestAgent a = new SnmpTestAgent("ro-a"); SnmpTestAgent b = new SnmpTestAgent("ro-b")) {
			// 1.3.6.1.2.1.1.5.0 is the standard sysName.0 object, which the endpoint is expected
			// to copy into RESOURCENAME.
			a.put("1.3.6.1.2.1.1.5.0", "core-a.lab");
			b.put("1.3.6.1.2.1.1.5.0", "core-b.lab");
			long mapped = device("10.0.0.1", "127.0.0.1", null);
			mapProfile(mapped, snmpProfile("a", a.getPort(), "ro-a", "1"));
			long unmapped = device("10.0.0.2", "127.0.0.1", null);
			snmpProfile("b", b.getPort(), "ro-b", "1");
			long untouched = device("10.0.0.3", "127.0.0.1", null);

			// The profile list names "missing", which has no profile, next to b; the call must
			// still succeed, the mapped device must get core-a.lab through its own profile a, and
			// the unmapped one core-b.lab through b.
			JSONObject answer = post("ncmsettings/updateHostUsingSNMP", "SELECTEDDEVICES", mapped + "," + unmapped, "SELECTEDPROFILES", "missing,b");
			assertTrue(answer.toString(), answer.getBoolean("isSuccess"));
			// The query excludes the starting name, so it yields a row only after the rename has
			// been written.
			assertEquals(List.of("core-b.lab"), awaitRows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ? AND RESOURCENAME <> '10.0.0.2'", unmapped));
			assertEquals(List.of("core-a.lab"), rows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", mapped));
			// This device was not in SELECTEDDEVICES and must keep its name.
			assertEquals(List.of("10.0.0.3"), rows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", untouched));
		}
	}

	@Test
	public void hostNamesAndCustomColumnsFromImportedFiles() throws Exception {
		long first = device("old-1", "10.0.0.1", null);
		long second = device("old-2", "10.0.0.2", null);
		// A pre-existing custom column row for the second device; the import must overwrite it
		// rather than add another row.
		sql("INSERT INTO NCMResourceCustomColumn (RESOURCEID, COLUMNVALUE1) VALUES (?, 'stale')", second);

		JSONObject names = upload("ncmsettings/updateHostNamefromFileImp", "IP Address,Host Name\n10.0.0.1,edge-1\n\n10.0.0.2,edge-2\n10.0.0.9,nobody\n");
		assertTrue(names.toString(), names.getBoolean("isSuccess"));
		assertEquals(2, names.getInt("MATCHED_DEVICE_COUNT"));
		assertEquals(List.of(first + "|edge-1", second + "|edge-2"),
				awaitRows("SELECT RESOURCEID, RESOURCENAME FROM NCMDevices WHERE RESOURCENAME LIKE 'edge-%' ORDER BY RESOURCEID"));

		// Has no header; values after the address fill COLUMNVALUE1, 2 and 3 in order, and the
		// short second line leaves columns 2 and 3 null, replacing the stale value.
		JSONObject columns = upload("ncmsettings/editCustomColfromFileImp", "10.0.0.1,Building A,Floor 2,Rack 7\n10.0.0.2,Building B\n");
		assertTrue(columns.toString(), columns.getBoolean("isSuccess"));
		assertEquals(2, columns.getInt("MATCHED_DEVICE_COUNT"));
		assertEquals(List.of(first + "|Building A|Floor 2|Rack 7", second + "|Building B|null|null"),
				awaitRows("SELECT RESOURCEID, COLUMNVALUE1, COLUMNVALUE2, COLUMNVALUE3 FROM NCMResourceCustomColumn WHERE COLUMNVALUE1 LIKE 'Building%' ORDER BY RESOURCEID"));
	}

	@Test
	public void hostNamesAreSavedWhenOneDeviceIsGone() throws Exception {
		long kept = device("old-1", "10.0.0.1", null);
		// Raw map from boxed resource id to new name; kept + 1000 is an id with no device.
		HashMap names = new HashMap();
		names.put(kept, "edge-1");
		names.put(kept + 1000, "deleted-meanwhile");
		// run() is called on the current thread, so the rename is finished before the assertion,
		// and the missing id must not stop the kept device from being renamed.
		new HostNameUpdateScheduleThread(names).run();
		assertEquals(List.of("edge-1"), rows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", kept));
	}

	@Test
	public void newCustomColumnRowsReachCentralFromAProbe() throws Exception {
		long device = device("old-1", "10.0.0.1", null);
		NmsUtil.isNCMEE = true;
		System.setProperty("ncm.server.role", "2");
		// Clears earlier deliveries so that only messages caused by this upload can match.
		LocalChannel.clear();
		try {
			assertTrue(upload("ncmsettings/editCustomColfromFileImp", "10.0.0.1,Building A\n").getBoolean("isSuccess"));
			// Polls the recorded deliveries every 100 ms for up to 10 seconds; every pass rescans
			// all of them, so the last matching row wins.
			long deadline = System.currentTimeMillis() + 10000;
			Row sent = null;
			while (sent == null && System.currentTimeMillis() < deadline) {
				for (LocalChannel.Delivery d : LocalChannel.sent()) {
					Object data = ((Map) d.data.getData()).get("ResourceObject");
					if (data instanceof DataObject && ((DataObject) data).containsTable("NCMResourceCustomColumn")) {
						sent = ((DataObject) data).getFirstRow("NCMResourceCustomColumn");
					}
				}
				Thread.sleep(100);
			}
			assertNotNull("no custom column row sent to central", sent);
			// assertEquals(Object, Object) compares the boxed long with the row value, so
			// RESOURCEID must be sent as a Long.
			assertEquals(device, sent.get("RESOURCEID"));
			assertEquals("Building A", sent.get("COLUMNVALUE1"));
		} finally {
			NmsUtil.isNCMEE = false;
			System.clearProperty("ncm.server.role");
		}
	}

	@Test
	public void wrongFilesChangeNothing() throws Exception {
		device("old-1", "10.0.0.1", null);
		JSONObject badLine = upload("ncmsettings/updateHostNamefromFileImp", "10.0.0.1,edge-1\nnot-an-address,edge-2\n");
		assertFalse(badLine.getBoolean("isSuccess"));
		assertTrue(badLine.getBoolean("isInvalidFile"));
		assertTrue(badLine.getString("statusMsg"), badLine.getString("statusMsg").contains("line 2"));
		JSONObject noMatch = upload("ncmsettings/editCustomColfromFileImp", "10.9.9.9,x,y,z\n");
		// An import with no matching address must reply without MATCHED_DEVICE_COUNT.
		assertFalse(noMatch.has("MATCHED_DEVICE_COUNT"));
		// Leaves time for any background update to land before checking that nothing changed.
		Thread.sleep(300);
		// Skips the IF_-prefixed interface entries that NCMDevices also holds; in LIKE, _ matches
		// any one character.
		assertEquals(List.of("old-1"), rows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCENAME NOT LIKE 'IF_%'"));
		assertEquals(0, rows("SELECT 1 FROM NCMResourceCustomColumn").size());
	}
}

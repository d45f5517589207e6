/*
 * Drives the ncmsettings device-group endpoints against three devices added before each test: two
 * "Cisco Switch" and one "Juniper Router". The tests add groups of several kinds: static,
 * sub-group, criteria and imported from a file. They then read the groups back through the list,
 * details, members, edit form and resource lookups in JSON and XML. The deletion test seeds
 * schedule, task-variable and authorisation rows by SQL. It checks that a group in use blocks the
 * whole request, and that deleting a referenced group clears those references. addGroup, value and
 * ids keep the assertions short, and upload sends the hand-built multipart request that import
 * needs.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.adventnet.db.api.RelationalAPI;

/**
 * Device-group lists and details, add, delete, edit and import of device groups (ncmsettings).
 */
public class DeviceGroupTest extends InventoryTestBase {

	/**
	 * Device ids set before each test. coreA and coreB share a display type, and edgeC has
	 * another.
	 */
	private long coreA;
	private long coreB;
	private long edgeC;

	@Before
	public void devices() throws Exception {
		coreA = addDevice("core-a", "10.2.0.1", "Cisco Switch", "C3750", "12.2");
		coreB = addDevice("core-b", "10.2.0.2", "Cisco Switch", "C2960", "15.0");
		edgeC = addDevice("edge-c", "10.2.0.3", "Juniper Router", "MX80", "18.1");
	}

	/** Adds a group through the API; answers its id. */
	private long addGroup(String name, String... form) throws Exception {
		// Puts name and description in front of the caller's extra form pairs. For example,
		// addGroup("core", "ComponentSelection", "Devices") posts six strings: name, "core",
		// description, "core devices", and the pair. Because the name is put into the SQL text,
		// the lookup finds the id by exact name.
		String[] params = new String[form.length + 4];
		params[0] = "DEVICE_GROUP_NAME";
		params[1] = name;
		params[2] = "DG_DESCRIPTION";
		params[3] = name + " devices";
		System.arraycopy(form, 0, params, 4, form.length);
		JSONObject added = post("ncmsettings/addDeviceGroup", params);
		assertTrue(added.toString(), added.getBoolean("isSuccess"));
		return value("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = '" + name + "'");
	}

	/**
	 * Returns the first column of the first row as a long, or -1 when there is no row. It serves
	 * both for id lookups and for COUNT(*).
	 */
	private long value(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	/**
	 * Joins the array's values with commas, so an empty array gives "".
	 */
	private static String ids(JSONArray array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			sb.append(i > 0 ? "," : "").append(array.get(i));
		}
		return sb.toString();
	}

	@Test
	public void addedGroupsAreListedWithTheirConflictComplianceAndBackupCounts() throws Exception {
		// coreA is in conflict, compliant, without baseline conflict and backed up. coreB is not
		// in conflict and its backup failed.
		sql("INSERT INTO NCMResourcesConfConflict (RESOURCEID, ISCONFLICT) VALUES (?, TRUE), (?, FALSE)", coreA, coreB);
		sql("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (?, 'Compliant')", coreA);
		sql("INSERT INTO NCMBaseRunningConflict (RESOURCEID, ISCONFLICT) VALUES (?, FALSE)", coreA);
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS) VALUES (?, 'SUCCESS'), (?, 'FAILURE')", coreA, coreB);
		JSONObject added = post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "core", "DG_DESCRIPTION", "core switches",
				"ComponentSelection", "Devices", "SELECTEDDEVICES", coreA + "," + coreB);
		assertEquals("Device group core added successfully.", added.getString("statusMsg"));
		long core = value("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'core'");
		// A group with no devices, used to check the empty-row texts below.
		addGroup("empty", "ComponentSelection", "Devices");
		// the name is taken
		JSONObject again = post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "core", "ComponentSelection", "Devices", "SELECTEDDEVICES", "" + edgeC);
		assertFalse(again.getBoolean("isSuccess"));
		assertEquals("A device group named core exists already.", again.getString("statusMsg"));

		// The three records are the installed group plus core and empty.
		JSONObject grid = get("ncmsettings/listDeviceGroup", "rows", "10");
		assertEquals(3, grid.getInt("records"));
		JSONArray rows = grid.getJSONArray("rows");
		// the installed All Devices Group first
		assertEquals("All Devices Group", rows.getJSONObject(0).getJSONArray("cell").getString(1));
		// Cell 12 holds the device count, which is 3 for the group of all devices.
		assertEquals(3, rows.getJSONObject(0).getJSONArray("cell").getInt(12));
		// core's row is compared whole, and its device count in cell 12 is 2.
		assertEquals("[" + core + ",\"core\",false,\"core switches\",1,1,0,\"\",0,1,1,\"\",2]", rows.getJSONObject(1).getJSONArray("cell").toString());
		JSONArray empty = rows.getJSONObject(2).getJSONArray("cell");
		assertEquals("empty", empty.getString(1));
		assertEquals("No device available", empty.getString(7));
		assertEquals(0, empty.getInt(12));

		JSONObject details = get("ncmsettings/listDeviceGroupDetails", "dGroupId", "" + core).getJSONObject("dGroup");
		assertEquals(2, details.getInt("deviceCount"));
		// One success (coreA), one failure (coreB), and no device that is not backed up.
		assertEquals("[[\"Success\",1,\"backupStatus\",\"success\"],[\"Failure\",1,\"backupStatus\",\"failure\"],[\"Not Backed Up\",0,\"backupStatus\",\"not_backed_up\"]]",
				details.getJSONObject("backupData").getJSONArray("data").toString());
		JSONArray baseline = details.getJSONObject("baselineConflict").getJSONArray("data");
		assertEquals(1, baseline.getJSONArray(0).getInt(1));
		assertEquals(0, baseline.getJSONArray(1).getInt(1));
		assertEquals(1, baseline.getJSONArray(2).getInt(1));
		// An unknown group id fails with "No data" and does not return an empty group.
		JSONObject unknown = get("ncmsettings/listDeviceGroupDetails", "dGroupId", "999");
		assertFalse(unknown.getBoolean("isSuccess"));
		assertEquals("No data", unknown.getString("statusMsg"));
	}

	@Test
	public void subGroupsTakeTheDevicesOfTheirMemberGroups() throws Exception {
		long core = addGroup("core", "ComponentSelection", "Devices", "SELECTEDDEVICES", coreA + "," + coreB);
		// "all" combines the core group with edgeC directly.
		long all = addGroup("all", "ComponentSelection", "DevicesAndSubGroup", "SELECTEDDEVICEGROUPS", "" + core, "SELECTEDDEVICES", "" + edgeC);
		assertEquals("Sub_Group", get("ncmsettings/deviceGroupEditPreRender", "DEVICE_GROUP_ID", "" + all).getString("DG_TYPE"));

		JSONObject members = get("ncmsettings/deviceGroupResources", "DEVICE_GROUP_ID", "" + all);
		// coreA and coreB come through core, and edgeC is added directly, giving 3.
		assertEquals(3, members.getInt("records"));
		JSONArray rows = members.getJSONArray("rows");
		assertEquals(coreA, rows.getJSONObject(0).getLong("id"));
		assertEquals(edgeC, rows.getJSONObject(2).getLong("id"));

		// getResourcesForGroups answers a bare JSON array, so it goes through call and is parsed
		// here.
		assertEquals(coreA + "," + coreB, ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "" + core))));
		// An unknown group gives an empty array and not a failure.
		assertEquals("", ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "999"))));
		JSONArray groups = get("ncmsettings/getDeviceGroupsList").getJSONArray("dGroups");
		assertEquals(3, groups.length());
		assertEquals("all", groups.getJSONObject(1).getString("name"));
		assertEquals(core, groups.getJSONObject(2).getLong("id"));

		// editing the member group changes the sub-group too
		JSONObject edited = post("ncmsettings/addDeviceGroup", "IS_EDIT_VIEW", "true", "DEVICE_GROUP_ID", "" + core, "DEVICE_GROUP_NAME", "core2",
				"ComponentSelection", "Devices", "SELECTEDDEVICES", "" + coreB);
		assertEquals("Device group core2 updated successfully.", edited.getString("statusMsg"));
		// "all" now resolves to coreB and edgeC, so member groups are expanded when read and not
		// when the sub-group was saved.
		assertEquals(coreB + "," + edgeC, ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "" + all))));
	}

	@Test
	public void groupDevicesInXmlAreOneDocument() throws Exception {
		long core = addGroup("core", "ComponentSelection", "Devices", "SELECTEDDEVICES", coreA + "," + coreB);
		// The same lookup through the XML form of the API.
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/xml/ncmsettings/getResourcesForGroups?apiKey=" + API_KEY + "&DEVICE_GROUP_ID=" + core)
				.openConnection();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream());
		NodeList results = doc.getDocumentElement().getElementsByTagName("result");
		// Two result elements inside one root, one for each device.
		assertEquals(2, results.getLength());
		assertEquals(coreA + "," + coreB, results.item(0).getTextContent() + "," + results.item(1).getTextContent());
	}

	@Test
	public void criteriaGroupsTakeTheDevicesMatchingAtTheTime() throws Exception {
		// The display type is read from the database, so the criterion matches whatever type coreA
		// was given.
		Object type = sqlValue("SELECT DISPLAYTYPE FROM NCMDevices WHERE RESOURCEID = ?", coreA);
		long cisco = addGroup("cisco", "ComponentSelection", "DeviceByCriteria",
				"CRITERIA_LIST", "[{\"column\":\"NCMDevices.DISPLAYTYPE\",\"condition\":0,\"value\":\"" + type + "\"}]");
		assertEquals("Criteria_Group", get("ncmsettings/deviceGroupEditPreRender", "DEVICE_GROUP_ID", "" + cisco).getString("DG_TYPE"));
		// Both Cisco switches match, and edgeC does not.
		assertEquals(coreA + "," + coreB, ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "" + cisco))));
		long coreD = addDevice("core-d", "10.2.0.4", "Cisco Switch", "C9300", "17.3");
		// coreD was added after the group was created and still appears, so the criteria are
		// evaluated at lookup time.
		assertEquals(coreA + "," + coreB + "," + coreD, ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "" + cisco))));
	}

	@Test
	public void groupsInUseAreKeptAndOthersDeleted() throws Exception {
		long core = addGroup("core", "ComponentSelection", "Devices", "SELECTEDDEVICES", "" + coreA);
		// "all" holds core as a member group, which is what keeps core from being deleted.
		long all = addGroup("all", "ComponentSelection", "SubGroup", "SELECTEDDEVICEGROUPS", "" + core);
		long nightly = addGroup("nightly", "ComponentSelection", "Devices", "SELECTEDDEVICES", "" + edgeC);
		long schedule = insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('Nightly backup') RETURNING SCHEDULE_ID");
		long instance = insert("INSERT INTO Task_Input (SCHEDULE_ID) VALUES (?) RETURNING INSTANCE_ID", schedule);
		// Ties "nightly" to the "Nightly backup" schedule.
		sql("INSERT INTO NCMSchDownloadDeviceGroup (INSTANCE_ID, DEVICE_GROUP_ID) VALUES (?, ?)", instance, nightly);
		long export = insert("INSERT INTO Task_Input (SCHEDULE_ID) VALUES (?) RETURNING INSTANCE_ID",
				insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('Config export') RETURNING SCHEDULE_ID"));
		// A second schedule names "all" in its ASSOCIATED_DG variable next to the installed group.
		sql("INSERT INTO Default_Task_Input (INSTANCE_ID, VARIABLE_NAME, VARIABLE_VALUE) VALUES (?, 'ASSOCIATED_DG', 'All Devices Group,all')", export);
		sql("INSERT INTO NCMADAuthResources (OBJECT_ID, OBJECT_TYPE) VALUES (?, 2), (?, 1)", all, all);

		// core is used by the sub-group and nightly by the schedule, so the whole request fails
		// and the message names both uses.
		JSONObject used = post("ncmsettings/deleteDeviceGroup", "DEVICE_GROUP_ID", core + "," + nightly);
		assertFalse(used.getBoolean("isSuccess"));
		assertTrue(used.getString("statusMsg"), used.getString("statusMsg").startsWith("Some of the device groups are in use and cannot be deleted: Schedules(Nightly backup), "));
		assertTrue(used.getString("statusMsg").endsWith("Subgroups(all)"));

		// "all" can be deleted although a task variable and authorisation rows refer to it.
		JSONObject deleted = post("ncmsettings/deleteDeviceGroup", "DEVICE_GROUP_ID", "" + all);
		assertTrue(deleted.getBoolean("isSuccess"));
		assertEquals("Device group(s) deleted successfully.", deleted.getString("statusMsg"));
		assertEquals(0, value("SELECT COUNT(*) FROM NCMDeviceGroup WHERE DEVICE_GROUP_ID = " + all));
		// One of the two authorisation rows for "all" is left.
		assertEquals(1, value("SELECT COUNT(*) FROM NCMADAuthResources"));
		// "all" is removed from the variable, leaving just "All Devices Group".
		assertEquals(1, value("SELECT COUNT(*) FROM Default_Task_Input WHERE VARIABLE_VALUE = 'All Devices Group'"));
		// Once "all" is gone, core is no longer in use and can be deleted.
		assertTrue(post("ncmsettings/deleteDeviceGroup", "DEVICE_GROUP_ID", "" + core).getBoolean("isSuccess"));
	}

	@Test
	public void editPreRenderAndPrivacyOfAGroup() throws Exception {
		long core = addGroup("core", "ComponentSelection", "Devices", "SELECTEDDEVICES", "" + coreA);
		// GLOBAL_DEVICE_GROUP makes "shared" a group that isPrivateDeviceGroup reports as not
		// private.
		long shared = addGroup("shared", "ComponentSelection", "Devices", "GLOBAL_DEVICE_GROUP", "true");
		JSONObject form = get("ncmsettings/deviceGroupEditPreRender", "DEVICE_GROUP_ID", "" + core);
		assertEquals("core", form.getString("DEVICE_GROUP_NAME"));
		assertEquals("Static_Group", form.getString("DG_TYPE"));
		assertEquals("admin", form.getString("CREATED_BY"));
		assertEquals(3, form.getJSONObject("AllUnselectedHostMap").length());
		assertTrue(get("ncmsettings/isPrivateDeviceGroup", "DEVICE_GROUP_ID", "" + core).getBoolean("isPrivateDeviceGroup"));
		assertFalse(get("ncmsettings/isPrivateDeviceGroup", "DEVICE_GROUP_ID", "" + shared).getBoolean("isPrivateDeviceGroup"));
		// An id that is only whitespace is refused as empty.
		JSONObject missing = get("ncmsettings/isPrivateDeviceGroup", "DEVICE_GROUP_ID", " ");
		assertFalse(missing.getBoolean("isSuccess"));
		assertEquals("DEVICE_GROUP_ID cannot be empty", missing.getString("statusMsg"));
	}

	@Test
	public void importedGroupHoldsTheDevicesTheFileNames() throws Exception {
		JSONObject imported = upload("ncmsettings/importDG", "10.2.0.1\r\ncore-b, 10.9.9.9\r\n# not a device\r\n", "DEVICE_GROUP_NAME", "imported");
		assertTrue(imported.toString(), imported.getBoolean("isSuccess"));
		assertEquals("Import Device Group - Device group imported added successfully.", imported.getString("statusMsg"));
		assertEquals("[\"10.9.9.9\"]", imported.getJSONObject("RESPONSE_MAP").getJSONArray("INVALIDLIST").toString());
		long group = value("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'imported'");
		assertEquals(coreA + "," + coreB, ids(new JSONArray(call("GET", "ncmsettings/getResourcesForGroups", API_KEY, "DEVICE_GROUP_ID", "" + group))));

		// A file whose only line starts with # yields no device, and the import fails.
		JSONObject empty = upload("ncmsettings/importDG", "# nothing\n", "DEVICE_GROUP_NAME", "none");
		assertFalse(empty.getBoolean("isSuccess"));
		assertEquals("Import Device Group - The file names no device.", empty.getString("statusMsg"));
	}

	/** A multipart POST of the file with the form fields. */
	private JSONObject upload(String path, String file, String... fields) throws Exception {
		// Each field pair becomes a form part, and the file follows last as the part named "file".
		// A trailing field without a value is ignored by the loop bound.
		String boundary = "----dgtest";
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
					.append(fields[i + 1]).append("\r\n");
		}
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"devices.txt\"\r\n")
				.append("Content-Type: text/plain\r\n\r\n").append(file).append("\r\n--").append(boundary).append("--\r\n");
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + "?apiKey=" + API_KEY).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// Statuses of 400 and above are read from the error stream, so failure bodies are still
		// parsed as JSON.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			in.transferTo(answer);
		}
		return new JSONObject(answer.toString("UTF-8"));
	}
}

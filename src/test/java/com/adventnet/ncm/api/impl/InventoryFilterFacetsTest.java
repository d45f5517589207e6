/*
 * Checks the inventory filter endpoints against a small fixed inventory that the before-method
 * builds: three devices with backup states, conflict flags, configuration versions and drafts.
 * Each test reads one endpoint's JSON answer. It then flattens a facet's groups into a
 * "label=count" string with groups and facet, so a whole facet is compared in one assertion. The
 * expected counts follow directly from the rows inserted before each test, so any change to that
 * fixture changes the expected strings. One test clears the static NmsUtil.isNCM flag and restores
 * it in finally, because later tests share it.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.util.NmsUtil;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Filter facets of the device, draft, config and change grids, and the inventory tab counts.
 */
public class InventoryFilterFacetsTest extends InventoryTestBase {

	/**
	 * Resource IDs of the three devices, set before each test and used both to attach state rows
	 * and to identify rows in grid answers.
	 */
	private long r1;
	private long r2;
	private long r3;

	/**
	 * Runs before each test, so every test starts from the same three devices, three config
	 * versions and two drafts.
	 */
	@Before
	public void inventory() throws Exception {
		r1 = addDevice("r1", "10.2.0.1", "Cisco Router", "C2901", "15.1");
		r2 = addDevice("r2", "10.2.0.2", "Cisco Router", "C2901", "15.2");
		r3 = addDevice("s3", "10.2.0.3", "HP Switch", "J9021", "K.15");
		// Two SUCCESS rows and one FAILURE row give the device main filter its
		// "SUCCESS=2,FAILURE=1".
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS) VALUES (?, 'SUCCESS'), (?, 'SUCCESS'), (?, 'FAILURE')", r1, r2, r3);
		// Only r1 (TRUE) and r2 (FALSE) get a conflict row, so r3 has no value; that puts it in
		// the NA group and makes it the device the "null" grid filter selects.
		sql("INSERT INTO NCMResourcesConfConflict (RESOURCEID, ISCONFLICT) VALUES (?, TRUE), (?, FALSE)", r1, r2);
		// r1: running versions 1 and 2 (2 current, an unauthorized change by bob); r3: startup version 1
		long f1 = configFile(r1, "Running");
		// Arguments are version number, author, change type and whether it is current; this first
		// version has change type 0 and is not current.
		version(f1, 1, "admin", 0, false);
		// Kept as v2 so the draft d1 can name it as its base version.
		long v2 = version(f1, 2, "bob", 1, true);
		version(configFile(r3, "Startup"), 1, "admin", 0, true);
		// The insert returns the generated DRAFT_ID, which links the draft to its device and base
		// version below.
		long d1 = insert("INSERT INTO NCMDraft (DRAFT_NAME) VALUES ('d1') RETURNING DRAFT_ID");
		sql("INSERT INTO NCMResourceDraft (RESOURCEID, DRAFT_ID) VALUES (?, ?)", r1, d1);
		// d1 gets a base version while d2 gets none, which splits the draft main filter into
		// "Running=1,NA=1".
		sql("INSERT INTO NCMDraftVersion (DRAFT_ID, BASE_VERSION) VALUES (?, ?)", d1, v2);
		long d2 = insert("INSERT INTO NCMDraft (DRAFT_NAME) VALUES ('d2') RETURNING DRAFT_ID");
		sql("INSERT INTO NCMResourceDraft (RESOURCEID, DRAFT_ID) VALUES (?, ?)", r3, d2);
	}

	/**
	 * Creates a config file of the given type, links it to the device and returns its FILE_ID for
	 * version().
	 */
	private long configFile(long resId, String type) throws Exception {
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES (?) RETURNING FILE_ID", type);
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", resId, fileId);
		return fileId;
	}

	/**
	 * Adds a numbered version to a file and returns its VERSION_ID; when current is true it also
	 * records the version as the file's max version.
	 */
	private long version(long fileId, int no, String by, int changeType, boolean current) throws Exception {
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, CHANGED_BY, CHANGE_TYPE, \"timestamp\") VALUES (?, ?, ?, ?) RETURNING VERSION_ID",
				no, by, changeType, new Timestamp(System.currentTimeMillis() - 3600000L));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		if (current) {
			sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, versionId);
		}
		return versionId;
	}

	/** "label=count" of each group of the facet. */
	private static String groups(JSONObject facet) {
		// Groups are joined in answer order with commas, so the assertions also fix that order; an
		// empty values array yields "", as the custom-period check expects.
		StringBuilder sb = new StringBuilder();
		JSONArray values = facet.getJSONArray("values");
		for (int i = 0; i < values.length(); i++) {
			JSONObject v = values.getJSONObject(i);
			sb.append(i > 0 ? "," : "").append(v.get("label")).append('=').append(v.getInt("count"));
		}
		return sb.toString();
	}

	/**
	 * Returns the first filter whose type equals the column name, or null when none matches.
	 */
	private static JSONObject facet(JSONArray filters, String type) {
		for (int i = 0; i < filters.length(); i++) {
			if (type.equals(filters.getJSONObject(i).getString("type"))) {
				return filters.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void deviceFacetsCountTheDevicesAndSelectThemInTheGrid() throws Exception {
		JSONObject result = get("ncmsettings/listDevicesFilters");
		// TotalCount counts all three devices.
		assertEquals(3, result.getInt("TotalCount"));
		assertEquals("SUCCESS=2,FAILURE=1", groups(result.getJSONObject("mainFilters")));
		JSONArray filters = result.getJSONArray("Filters");
		assertEquals("Cisco Router=2,HP Switch=1", groups(facet(filters, "NCMDeviceTemplate.DISPLAYNAME")));
		assertEquals("C2901=2,J9021=1", groups(facet(filters, "NCMResource.MODEL")));
		// ISCONFLICT TRUE on r1 is Conflict, FALSE on r2 is In Sync and the missing row of r3 is
		// NA, one device each.
		assertEquals("In Sync=1,NA=1,Conflict=1", groups(facet(filters, "NCMResourcesConfConflict.ISCONFLICT")));
		assertEquals("Managed=3", groups(facet(filters, "ManagedStateHolder.MANAGED")));

		// a facet value given back to the grid selects its devices; "null" those without a value
		JSONObject grid = get("ncmsettings/listAllDevices", "type", "NCMResourcesConfConflict.ISCONFLICT", "value", "true");
		assertEquals(1, grid.getInt("records"));
		assertEquals(r1, grid.getJSONArray("rows").getJSONObject(0).getLong("id"));
		grid = get("ncmsettings/listAllDevices", "type", "NCMResourcesConfConflict.ISCONFLICT", "value", "null");
		assertEquals(r3, grid.getJSONArray("rows").getJSONObject(0).getLong("id"));
		// an unknown facet column leaves the grid unfiltered
		assertEquals(3, get("ncmsettings/listAllDevices", "type", "AaaLogin.NAME", "value", "x").getInt("records"));
	}

	@Test
	public void draftConfigAndChangeFacets() throws Exception {
		JSONObject drafts = get("ncmsettings/listDraftFilters");
		// The draft answer keys its main facet as "mainFilter", singular, unlike the device and
		// change answers.
		assertEquals("Running=1,NA=1", groups(drafts.getJSONObject("mainFilter")));
		assertEquals("Cisco Router=1,HP Switch=1", groups(facet(drafts.getJSONArray("Filters"), "NCMDeviceTemplate.DISPLAYNAME")));

		JSONObject configs = get("ncmsettings/listConfigFilters");
		// One file is Running (r1) and one is Startup (r3), and each counts once.
		assertEquals("Running=1,Startup=1", groups(configs.getJSONObject("ConfigType")));
		// Vendor facet labels carry a "Vendor " prefix before the template display name.
		assertEquals("Vendor Cisco Router=1,Vendor HP Switch=1", groups(facet(configs.getJSONArray("Filters"), "NCMVendor.DISPLAYNAME")));

		// last_7_days includes the versions stamped one hour ago.
		JSONObject changes = get("ncmsettings/listChangesFilters", "TIME_DURATION", "last_7_days");
		// Only v2 has change type 1, so it is the single unauthorized change.
		assertEquals("Unauthorized=1", groups(changes.getJSONObject("mainFilters")));
		// The author facet lists bob alone, although admin wrote the other two versions.
		assertEquals("bob=1", groups(facet(changes.getJSONArray("Filters"), "NCMVersion.CHANGED_BY")));
		// a period before the change counts none
		changes = get("ncmsettings/listChangesFilters", "TIME_DURATION", "custom", "START_TIME", "01/01/2020", "END_TIME", "01/02/2020");
		assertEquals("", groups(changes.getJSONObject("mainFilters")));
	}

	@Test
	public void inventoryTabsFollowThePermissions() throws Exception {
		// A Guest user whose API key is "guestkey", used below to call as that user.
		addUser("guest", "guestkey", "Guest");
		JSONObject none = new JSONObject(call("GET", "ncmsettings/listInventoryTabs", "guestkey"));
		// With the guest key the tab list is empty.
		assertEquals(0, none.getJSONArray("tabs").length());

		// an administrator holds every permission
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		// A global group owned by admin; it is one of the two groups the tab counts.
		insert("INSERT INTO NCMDeviceGroup (DEVICE_GROUP_NAME, LOGIN_ID, GLOBAL_GROUP) VALUES ('g1', ?, TRUE) RETURNING DEVICE_GROUP_ID", admin);
		JSONObject result = get("ncmsettings/listInventoryTabs");
		JSONArray tabs = result.getJSONArray("tabs");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabs.length(); i++) {
			JSONObject tab = tabs.getJSONObject(i);
			sb.append(i > 0 ? "," : "").append(tab.getString("link")).append('=').append(tab.getInt("count"));
		}
		// Configs=2 counts the running file of r1 and the startup file of r3, Changes=1 the
		// unauthorized change and Drafts=2 the drafts d1 and d2.
		assertEquals("Devices=3,DGroup=2,Configs=2,Changes=1,Drafts=2", sb.toString());
		assertEquals(2, result.getInt("TotalDeviceGroups"));
	}

	@Test
	public void firmwareVulnerabilityTabCountsTheCvesOfTheDevices() throws Exception {
		long critical = insert("INSERT INTO NCMFVSeverityDetails (SEVERITYNAME) VALUES ('Critical') RETURNING SEVERITYID");
		long[] cves = new long[3];
		for (int i = 0; i < cves.length; i++) {
			// Three CVE rows, all with the Critical severity.
			cves[i] = insert("INSERT INTO NCMFVVULNERABILITYDETAILS (CVEID, SEVERITYID) VALUES (?, ?) RETURNING VULID", "CVE-2024-000" + i, critical);
		}
		// the first CVE on two devices counts once; the third is ignored
		sql("INSERT INTO VULNERABLEDEVICES (RESOURCEID, VULID, STATE) VALUES (?, ?, NULL), (?, ?, 'Open'), (?, ?, NULL), (?, ?, 'Ignored')",
				r1, cves[0], r2, cves[0], r2, cves[1], r3, cves[2]);
		// The flag is static and shared, so it is cleared only inside try and set back in finally.
		NmsUtil.isNCM = false;
		try {
			JSONArray tabs = get("ncmsettings/listInventoryTabs").getJSONArray("tabs");
			// Starts at -1 so a missing FirmwareVulnerability tab fails the assertion instead of
			// matching a count.
			int count = -1;
			for (int i = 0; i < tabs.length(); i++) {
				if ("FirmwareVulnerability".equals(tabs.getJSONObject(i).getString("link"))) {
					count = tabs.getJSONObject(i).getInt("count");
				}
			}
			assertEquals(2, count);
		} finally {
			NmsUtil.isNCM = true;
		}
	}
}

/*
 * Seeds two Juniper routers before each test: edge-a gets Running versions 1 and 2 and Startup
 * version 1, and edge-b gets none, all written by addVersion the way a backup would store them.
 * Tests call the labelling, configuration listing and change history endpoints. They then read
 * back which version numbers carry a label, where the baseline points and whether
 * NCMBaseRunningConflict records a conflict. The BASELINE label id is read before any version is
 * added because addVersion attaches it to each file's first version.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Labels on the current configurations and configuration versions and change history of a device
 * (ncmsettings, ncmconfig, v2/ncmconfig).
 */
public class ConfigVersionTest extends InventoryTestBase {

	private long edgeA;
	private long edgeB;
	private long baseline;

	@Before
	public void devicesWithVersions() throws Exception {
		edgeA = addDevice("edge-a", "10.5.0.1", "Juniper Router", "MX80", "18.1");
		edgeB = addDevice("edge-b", "10.5.0.2", "Juniper Router", "MX80", "18.1");
		// The BASELINE label is expected to exist already; its id is needed before any version is
		// added.
		baseline = insert("SELECT LABEL_ID FROM NCMLabel WHERE LABEL_NAME = 'BASELINE'");
		// Timestamps 1000, 2000 and 3000 order the history: Running v2 is newest, then Startup v1,
		// then Running v1.
		addVersion(edgeA, "Running", "hostname edge-a\n", 1000);
		addVersion(edgeA, "Startup", "hostname edge-a\n", 2000);
		addVersion(edgeA, "Running", "hostname edge-a\nntp server 10.0.0.1\n", 3000);
	}

	/** Checks in a version of the device's file as a backup does: the first version is the baseline. */
	private long addVersion(long resourceId, String fileType, String contents, long time) throws Exception {
		// -1 from COALESCE means the device has no file of this type yet, so one is created and
		// linked.
		long fileId = insert("SELECT COALESCE((SELECT f.FILE_ID FROM NCMConfigFile f JOIN NCMResourceConfigFile r ON r.FILE_ID = f.FILE_ID"
				+ " WHERE r.RESOURCEID = ? AND f.FILE_TYPE = ?), -1)", resourceId, fileType);
		if (fileId < 0) {
			fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES (?, 'Text') RETURNING FILE_ID", fileType);
			sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", resourceId, fileId);
		}
		// The next number is the count of the file's versions plus one, e.g. 3 for a file with two
		// versions.
		int versionNo = (int) insert("SELECT COUNT(*) + 1 FROM NCMConfigFileVersion WHERE FILE_ID = ?", fileId);
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, BACKEDUP_BY, CHANGED_BY, CHANGE_TYPE, \"timestamp\", ANNOTATION, FILE_CONTENTS)"
				+ " VALUES (?, 'admin', 'netops', 0, ?, ?, ?) RETURNING VERSION_ID", versionNo, new Timestamp(time), fileType + " v" + versionNo,
				contents.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		// Upsert that moves the file's max version to this one, so the endpoints see the latest
		// version as current.
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?) ON CONFLICT (FILE_ID) DO UPDATE SET MAX_VERSION_ID = EXCLUDED.MAX_VERSION_ID",
				fileId, versionId);
		// The first version of each file is labelled BASELINE and recorded as the file's baseline
		// version.
		if (versionNo == 1) {
			sql("INSERT INTO NCMConfigFileVersionLabel (FILE_ID, VERSION_ID, LABEL_ID) VALUES (?, ?, ?)", fileId, versionId, baseline);
			sql("INSERT INTO NCMConfigFileBaselineVersion (FILE_ID, VERSION_ID, LABEL_ID) VALUES (?, ?, ?)", fileId, versionId, baseline);
		}
		return versionId;
	}

	private long labelled(String label, String fileType) throws Exception {
		// Answers the number of the version of edge-a's file of the given type that carries the
		// label, or -1 when no version of it carries the label.
		return insert("SELECT COALESCE((SELECT v.VERSION_NO FROM NCMConfigFileVersionLabel l JOIN NCMLabel n ON n.LABEL_ID = l.LABEL_ID"
				+ " JOIN NCMVersion v ON v.VERSION_ID = l.VERSION_ID JOIN NCMConfigFile f ON f.FILE_ID = l.FILE_ID JOIN NCMResourceConfigFile r ON r.FILE_ID = f.FILE_ID"
				+ " WHERE n.LABEL_NAME = ? AND f.FILE_TYPE = ? AND r.RESOURCEID = ?), -1)", label, fileType, edgeA);
	}

	@Test
	public void currentConfigurationsGetTheLabel() throws Exception {
		JSONObject preRender = get("ncmsettings/labelCurrConfigPreRenders", "RESOURCEID", edgeA + "," + edgeB);
		// edge-a has versions and edge-b has none, so they are split into the backed and
		// not-backed lists.
		assertEquals("[\"edge-a\"]", preRender.getJSONArray("backedResourceList").toString());
		assertEquals("[\"edge-b\"]", preRender.getJSONArray("notBackedResourceList").toString());
		assertEquals("BASELINE", preRender.getJSONArray("LabelData").getJSONObject(0).getString("LabelName"));

		// LABEL_NAME --- with NEW_LABEL_NAME creates the label; it is expected on the latest
		// version of each file, Running 2 and Startup 1.
		JSONObject labelled = post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeA, "LABEL_NAME", "---",
				"NEW_LABEL_NAME", "golden", "DESCRIPTION", "known good");
		assertTrue(labelled.toString(), labelled.getBoolean("isSuccess"));
		assertEquals("The current configurations are labeled golden.", labelled.getString("statusMsg"));
		assertEquals(2, labelled("golden", "Running"));
		assertEquals(1, labelled("golden", "Startup"));

		// the label moves to a newer version
		addVersion(edgeA, "Running", "hostname edge-a\nntp server 10.0.0.2\n", 4000);
		// Applying an existing label again moves it on to Running version 3.
		assertTrue(post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeA, "LABEL_NAME", "golden").getBoolean("isSuccess"));
		assertEquals(3, labelled("golden", "Running"));

		// Golden differs from golden only in case, yet it is refused as an existing name.
		JSONObject duplicate = post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeA, "LABEL_NAME", "---", "NEW_LABEL_NAME", "Golden");
		assertFalse(duplicate.getBoolean("isSuccess"));
		assertEquals("A label named Golden exists already.", duplicate.getString("statusMsg"));
	}

	@Test
	public void labellingTheBaselineBringsItInSyncWithRunning() throws Exception {
		// Passing the BASELINE id under LABLE_IDS moves the Running baseline from version 1 to the
		// current version 2.
		JSONObject labelled = post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeA, "LABLE_IDS", "" + baseline);
		assertTrue(labelled.getBoolean("isSuccess"));
		assertEquals("The current configurations are labeled.", labelled.getString("statusMsg"));
		// Only edge-a has files at this point, so the Running filter alone picks its baseline.
		assertEquals(2, insert("SELECT v.VERSION_NO FROM NCMConfigFileBaselineVersion b JOIN NCMVersion v ON v.VERSION_ID = b.VERSION_ID"
				+ " JOIN NCMConfigFile f ON f.FILE_ID = b.FILE_ID WHERE f.FILE_TYPE = 'Running'"));
		// The baseline and running configurations now match, so one row without a conflict is
		// expected.
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMBaseRunningConflict WHERE RESOURCEID = ? AND NOT ISCONFLICT", edgeA));

		// a newer running version differs from that baseline
		long v3 = addVersion(edgeA, "Running", "hostname edge-a\nntp server 10.0.0.2\n", 4000);
		// Labelling after a differing version 3 is expected to mark baseline and running as in
		// conflict, while the new label lands on version 3.
		assertTrue(post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeA, "LABEL_NAME", "---", "NEW_LABEL_NAME", "new").getBoolean("isSuccess"));
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMBaseRunningConflict WHERE RESOURCEID = ? AND ISCONFLICT", edgeA));
		assertEquals(v3, insert("SELECT VERSION_ID FROM NCMConfigFileVersionLabel l JOIN NCMLabel n ON n.LABEL_ID = l.LABEL_ID WHERE n.LABEL_NAME = 'new'"
				+ " AND l.FILE_ID = (SELECT FILE_ID FROM NCMConfigFileVersion WHERE VERSION_ID = ?)", v3));
	}

	@Test
	public void excludedLinesAreNoConflictWithTheBaseline() throws Exception {
		// Lines matching this pattern are excluded for the JuniperRouter personality, which the
		// assertions expect edge-b to have.
		long criteria = insert("INSERT INTO NCMExcludeCriteria (CRITERIA_NAME, CRITERIA) VALUES ('commit', '## Last commit.*') RETURNING CRITERIA_ID");
		sql("INSERT INTO NCMDeviceExdCriteria (PERSONALITYID, CRITERIA_ID, IS_ENABLED)"
				+ " SELECT PERSONALITYID, ?, TRUE FROM NCMPersonality WHERE PERSONALITYNAME = 'JuniperRouter'", criteria);
		addVersion(edgeB, "Running", "## Last commit: monday\nhostname edge-b\n", 1000);
		addVersion(edgeB, "Running", "## Last commit: tuesday\nhostname edge-b\n", 2000);
		// Versions 1 and 2 differ only in the excluded commit line, so no conflict with baseline
		// version 1 is expected.
		assertTrue(post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeB, "LABEL_NAME", "---", "NEW_LABEL_NAME", "tuesday").getBoolean("isSuccess"));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMBaseRunningConflict WHERE ISCONFLICT"));
		// Version 3 also changes the hostname, which no exclusion covers, so relabelling gives
		// edge-b a conflict.
		addVersion(edgeB, "Running", "## Last commit: wednesday\nhostname edge-b2\n", 3000);
		assertTrue(post("ncmsettings/exeLabelCurrConfig", "SELECTED_DEVICES", "" + edgeB, "LABEL_NAME", "tuesday").getBoolean("isSuccess"));
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMBaseRunningConflict WHERE ISCONFLICT AND RESOURCEID = ?", edgeB));
	}

	@Test
	public void versionsAndDraftsOfADevice() throws Exception {
		long draft = insert("INSERT INTO NCMDraft (DRAFT_NAME, ANNOTATION) VALUES ('ntp change', 'adds ntp') RETURNING DRAFT_ID");
		sql("INSERT INTO NCMResourceDraft (RESOURCEID, DRAFT_ID) VALUES (?, ?)", edgeA, draft);
		// Running versions are expected newest first: Version 2, then the baseline version 1 with
		// its annotation.
		JSONArray running = get("ncmsettings/getConfigContents", "RESOURCEID", "" + edgeA, "FileType", "Running").getJSONArray("CONFIGS");
		assertEquals(2, running.length());
		assertEquals("Version 2", running.getJSONObject(0).getString("VERSION_NO"));
		assertFalse(running.getJSONObject(0).getBoolean("IS_BASELINE"));
		assertTrue(running.getJSONObject(1).getBoolean("IS_BASELINE"));
		assertEquals("Running v1", running.getJSONObject(1).getString("ANNOTATION"));
		JSONArray drafts = get("ncmsettings/getConfigContents", "RESOURCEID", "" + edgeA, "FileType", "Draft").getJSONArray("DRAFTS");
		assertEquals("ntp change", drafts.getJSONObject(0).getString("DRAFT_NAME"));
		// edge-b has no Startup file, so the list comes back empty rather than as an error.
		assertEquals(0, get("ncmsettings/getConfigContents", "RESOURCEID", "" + edgeB, "FileType", "Startup").getJSONArray("CONFIGS").length());
	}

	@Test
	public void changeHistoryOfADevice() throws Exception {
		// Three changes across both file types at two rows per page give two pages; rows are
		// ordered newest first by timestamp.
		JSONObject page = get("v2/ncmconfig/getDevChanges", "deviceId", "" + edgeA, "rows", "2");
		assertEquals(3, page.getInt("records"));
		assertEquals(2, page.getInt("total"));
		JSONArray rows = page.getJSONArray("rows");
		assertEquals("Running", rows.getJSONObject(0).getString("fileType"));
		assertEquals(2, rows.getJSONObject(0).getInt("versionNo"));
		assertEquals("Startup", rows.getJSONObject(1).getString("fileType"));
		assertEquals("netops", rows.getJSONObject(1).getString("changedBy"));
		// Page 2 holds the oldest change, Running version 1.
		JSONArray second = get("v2/ncmconfig/getDevChanges", "deviceId", "" + edgeA, "rows", "2", "page", "2").getJSONArray("rows");
		assertEquals(1, second.getJSONObject(0).getInt("versionNo"));
		// The unversioned endpoint answers all three changes without paging.
		assertEquals(3, get("ncmconfig/getDevChanges", "deviceId", "" + edgeA).getJSONArray("changes").length());
		assertEquals(0, get("v2/ncmconfig/getDevChanges", "deviceId", "" + edgeB).getJSONArray("rows").length());
	}
}

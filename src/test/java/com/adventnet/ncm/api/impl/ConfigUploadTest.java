/*
 * Starts an SSH peer on the local host before each test and registers it as a CLI device whose
 * UploadRunningConfig operation is defined in the tables. The operation sends a fixed opening
 * command, one iterated command per line of the ConfigContent input, and a closing command. The
 * device also gets a running configuration version labelled golden. Tests call the upload
 * endpoints and compare the commands the peer received, the audit and state rows, and the approval
 * request tables; the peer is closed after each test.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Configuration uploads to a device over SSH (a peer on 127.0.0.1): by version, label or draft, now, and as a
 * request for approval; the status and backup checks before.
 */
public class ConfigUploadTest extends CLIDeviceTestBase {

	/**
	 * The peer answers the commands it was given and records each command it receives in received,
	 * which the tests compare in order.
	 */
	private CLIDevicePeer peer;
	private long resourceId, versionId;

	@Before
	public void deviceWithRunningConfig() throws Exception {
		// The stored configuration's lines, without their leading spaces, and the wrapping
		// commands get an empty answer; no other command is in the map.
		Map<String, String> answers = new HashMap<String, String>();
		for (String cmd : new String[] {"configure terminal", "hostname core-1", "interface Gi0/1", "description uplink", "end"}) {
			answers.put(cmd, "");
		}
		peer = new CLIDevicePeer("netadmin", "s3cret", "router#", answers);
		resourceId = addCLIDevice("router-1", "Cisco_IOS", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
		// UploadRunningConfig of the device: configure terminal, each line of the configuration, end
		long operationId = insert("INSERT INTO NCMOperation (OPERATIONNAME, OPERATIONTYPE) VALUES ('UploadRunningConfig', 'Upload') RETURNING OPERATIONID");
		long combinationId = insert("SELECT DEVICEPROTOCOLID FROM NCMResourcesProtocol WHERE RESOURCEID = ?", resourceId);
		sql("INSERT INTO NCMResourcesOperation (RESOURCEID, DEVICEPROTOCOLID, OPERATIONID, EXECUTIONGROUPID, TASKHANDLING) VALUES (?, ?, ?, 7, TRUE)",
				resourceId, combinationId, operationId);
		sql("INSERT INTO NCMUserInputKey (DEVICEPROTOCOLID, OPERATIONID, USERINPUTKEY) VALUES (?, ?, 'ConfigContent')", combinationId, operationId);
		sql("INSERT INTO NCMCommandRecord (RECORDID, COMMAND) VALUES ('ConfT', 'configure terminal'), ('ConfigLine', '{UserInput:ConfigContent}'), ('End', 'end')");
		// Step 2 iterates over ConfigContent, so {UserInput:ConfigContent} expands once per
		// configuration line between configure terminal and end; SEQUENCEID sets the order.
		sql("INSERT INTO NCMExecutionGroupInfo (EXECUTIONGROUPID, SEQUENCEID, RECORDID, IS_ITERATIVE, ITERATIVE_KEY) VALUES (7, 1, 'ConfT', FALSE, NULL),"
				+ " (7, 2, 'ConfigLine', TRUE, 'ConfigContent'), (7, 3, 'End', FALSE, NULL)");
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", resourceId, fileId);
		// The leading space of ' description uplink' is kept in the audit transcript, while the
		// peer's received list is expected to hold the line without it.
		versionId = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (1, ?) RETURNING VERSION_ID",
				"hostname core-1\ninterface Gi0/1\n description uplink\n".getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		// The max version pointer marks this as the current running configuration, and the label
		// gives the label-based upload a version to find.
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, versionId);
		long labelId = insert("INSERT INTO NCMLabel (LABEL_NAME) VALUES ('golden') RETURNING LABEL_ID");
		sql("INSERT INTO NCMConfigFileVersionLabel (FILE_ID, VERSION_ID, LABEL_ID) VALUES (?, ?, ?)", fileId, versionId, labelId);
	}

	@After
	public void stopPeer() throws Exception {
		// Closed after each test so that each @Before starts a fresh peer.
		peer.close();
	}

	@Test
	public void statusCheckNeedsAFreeBackedUpDevice() throws Exception {
		assertTrue(get("ncmsettings/performStatusCheck", "RESOURCEIDS", String.valueOf(resourceId)).getBoolean("isSuccess"));
		// router-2 has no configuration version, so checking it together with router-1 fails with
		// the never-backed-up message.
		long other = addCLIDevice("router-2", "Cisco_IOS_2", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
		JSONObject result = get("ncmsettings/performStatusCheck", "RESOURCEIDS", resourceId + "," + other);
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The configuration of a device was never backed up.", result.getString("statusMsg"));
	}

	@Test
	public void versionIsUploadedNowAndAuditedWithTheTranscript() throws Exception {
		JSONObject pre = get("ncmsettings/uploadConfigPreRenders", "VERSION_ID", String.valueOf(versionId));
		assertEquals("Running", pre.getString("DOWNLOAD_AS"));
		assertTrue(pre.getBoolean("IS_DOWNLOAD_ALLOWED"));
		// Only UploadRunningConfig is defined for the device, and the pre-render lists
		// UploadStartupConfig as not supported.
		assertEquals("[\"UploadStartupConfig\"]", pre.getJSONArray("NOT_SUPPORTED_DOWNLOAD_OPERATIONS").toString());
		assertFalse(pre.toString(), pre.getBoolean("DOWNLOAD_NEEDS_APPROVAL"));

		JSONObject result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(versionId), "DOWNLOAD_TYPE", "VERSION_BASED", "DOWNLOAD_AS", "Running");
		assertTrue(result.toString(), result.getBoolean("isSuccessMsg"));
		// Five commands: configure terminal, the three configuration lines, and end.
		assertEquals(Arrays.asList("configure terminal", "hostname core-1", "interface Gi0/1", "description uplink", "end"), peer.received);
		assertEquals("SUCCESS", text("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = " + resourceId));
		assertEquals("SUCCESS", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATIONNAME = 'Upload Running'"));
		// convert_from is PostgreSQL's way of turning the stored response bytes into UTF-8 text.
		String transcript = text("SELECT convert_from(DEVICE_RESPONSE, 'UTF8') FROM NCMOperationAudit WHERE OPERATIONNAME = 'Upload Running'");
		assertTrue(transcript, transcript.startsWith("[COMMAND_START]configure terminal[COMMAND_END][RESPONSE_START]"));
		assertTrue(transcript.contains("[COMMAND_START] description uplink[COMMAND_END]"));
	}

	@Test
	public void labelledConfigurationIsOfferedAndUploaded() throws Exception {
		JSONObject pre = get("ncmsettings/uploadConfigDevicesPrerender", "RESOURCEIDS", String.valueOf(resourceId));
		assertEquals("router-1", pre.getJSONArray("RESOURCENAME_LIST").getString(0));
		assertEquals("golden", pre.getJSONArray("DOWNLOADLABELDATA").getJSONObject(0).getString("LABEL_NAME"));

		JSONObject result = get("ncmsettings/uploadConfigDevices", "LABEL_NAME", "golden", "RESOURCE_ID", String.valueOf(resourceId));
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		assertEquals(5, peer.received.size());
	}

	@Test
	public void draftWithALineTheDeviceRefusesFailsTheUpload() throws Exception {
		long draftId = insert("INSERT INTO NCMDraft (DRAFT_NAME, FILE_CONTENTS) VALUES ('d1', ?) RETURNING DRAFT_ID",
				"hostname core-1\nbogus command\ninterface Gi0/1\n".getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMResourceDraft (RESOURCEID, DRAFT_ID) VALUES (?, ?)", resourceId, draftId);
		JSONObject result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(draftId), "DOWNLOAD_TYPE", "DRAFT_BASED", "DOWNLOAD_AS", "Running");
		assertFalse(result.getBoolean("isSuccessMsg"));
		assertEquals("Unable to upload the draft.", result.getString("statusMsg"));
		// The upload is expected to stop at the refused line: interface Gi0/1 and end are never
		// sent.
		assertEquals(Arrays.asList("configure terminal", "hostname core-1", "bogus command"), peer.received);
		assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATIONNAME = 'Upload Running'"));
		assertTrue(text("SELECT MESSAGE FROM NCMOperationAudit").contains("The device reported an error: % Invalid input"));
	}

	@Test
	public void operatorUploadBecomesARequestForApproval() throws Exception {
		addUser("ops", "opskey", "operatorAccess");
		// The call uses the ops user's own key, so the request runs as that user.
		JSONObject result = new JSONObject(call("GET", "ncmsettings/uploadConfigDevices", "opskey", "LABEL_NAME", "golden",
				"RESOURCE_ID", String.valueOf(resourceId), "COMMENT", "monthly refresh"));
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		// Nothing reaches the device; the upload is stored instead as a label-based approval
		// request, with the comment as its annotation.
		assertTrue(peer.received.isEmpty());
		assertEquals("LABEL_BASED", text("SELECT REQUEST_TYPE FROM NCMApprovalRequest r JOIN AaaLogin l ON l.LOGIN_ID = r.LOGIN_ID WHERE l.NAME = 'ops'"));
		assertEquals("golden", text("SELECT LABEL_NAME FROM NCMLabelDownloadRQ"));
		assertEquals("monthly refresh", text("SELECT ANNOTATION FROM NCMApprovalRequest"));
		// The request's devices are kept as a saved select query; loading it by id and running it
		// must yield exactly router-1.
		long queryId = Long.parseLong(text("SELECT QUERY_ID FROM NCMApprovalDevicesRQ"));
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			DataSet ds = RelationalAPI.getInstance().executeQuery(
					QueryUtil.getSelectQuery(queryId), c);
			assertTrue(ds.next());
			assertEquals(Long.valueOf(resourceId), ds.getAsLong("RESOURCEID"));
			assertFalse(ds.next());
		}
	}

	@Test
	public void laterUploadIsScheduled() throws Exception {
		// Scheduled 1.5 seconds ahead in milliseconds; the automation row must exist right away,
		// before anything is sent.
		JSONObject result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(versionId), "DOWNLOAD_TYPE", "VERSION_BASED", "DOWNLOAD_AS", "Running",
				"DOWNLOAD_OPTION", "DOWNLOAD_LATER", "SCHEDULE_TIME", String.valueOf(System.currentTimeMillis() + 1500), "COMMENT", "night window");
		assertTrue(result.toString(), result.getBoolean("isSuccessMsg"));
		assertEquals("Upload scheduled.", result.getString("statusMsg"));
		assertEquals("1", text("SELECT COUNT(*) FROM NCMConfigAutomation"));
		// Waits up to 75 × 200 ms = 15 seconds for all five commands and stops as soon as they
		// have arrived.
		for (int i = 0; i < 75 && peer.received.size() < 5; i++) {
			Thread.sleep(200);
		}
		assertEquals(Arrays.asList("configure terminal", "hostname core-1", "interface Gi0/1", "description uplink", "end"), peer.received);

		// A schedule time given as 2001-01-01 10:00 is refused.
		result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(versionId), "DOWNLOAD_TYPE", "VERSION_BASED", "DOWNLOAD_AS", "Running",
				"DOWNLOAD_OPTION", "DOWNLOAD_LATER", "SCHEDULE_TIME", "2001-01-01 10:00");
		assertFalse(result.getBoolean("isSuccessMsg"));
	}

	private String text(String query) throws Exception {
		// The query runs as a plain statement, so callers concatenate numbers into it; the helper
		// answers the first column of the first row, or null when there is none.
		try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

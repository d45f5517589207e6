/*
 * Tests scheduled configuration uploads against SSH devices faked on the loopback address by
 * DeviceBackupTestBase. An upload asked for later is stored and scheduled without touching the
 * device, then run by the task engine at its time, after which its Schedule row is gone. The tests
 * watch the peer's received commands and poll the Schedule table with waitFor to know when the
 * task has run. One further test checks template variable parsing around comment markers.
 */
package com.adventnet.ncm.devicemgmt.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;
import com.adventnet.ncm.devicemgmt.utils.NCMScheduleDownload;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Scheduled configuration automation: an upload asked for later (ncmsettings/exeUploadConfig with
 * DOWNLOAD_LATER) is scheduled by NCMScheduleDownload as ConfigAutomationTask, which the task engine runs at its time
 * against the device (SSH peer on 127.0.0.1); the once-only schedule is removed afterwards.
 */
public class ConfigAutomationTest extends DeviceBackupTestBase {

	/**
	 * The device's running configuration; each line doubles as a command the peer must answer
	 * during the upload.
	 */
	private static final String RUNNING = "hostname branch-1\ninterface Gi0/3\n description wan\nip route 0.0.0.0 0.0.0.0 10.1.1.1\nend";

	@Test
	public void uploadAskedForLaterRunsAtItsTime() throws Exception {
		long id = sshDevice("branch-1", RUNNING, null);
		// The peer gets an empty answer for each trimmed line, so every configuration command sent
		// is accepted.
		for (String line : RUNNING.split("\n")) {
			peers.get(id).answers.put(line.trim(), "");
		}
		HashMap backup = new HashMap();
		backup.put("OPERATIONTYPE", "Backup");
		backup.put("RESOURCEID", id);
		backup.put("USERNAME", "admin");
		// The backup creates the NCMVersion whose id is later uploaded.
		runConfigExecution(backup);
		// insert is used here only to read one number, the newest version id.
		long versionId = insert("SELECT MAX(VERSION_ID) FROM NCMVersion");
		// Clearing received leaves only the upload's commands for the assertions below.
		peers.get(id).received.clear();

		// SCHEDULE_TIME is given in milliseconds, 2000 ms ahead, so the task runs after the checks
		// at 511 to 514.
		JSONObject result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(versionId), "DOWNLOAD_TYPE", "VERSION_BASED",
				"DOWNLOAD_AS", "Running", "DOWNLOAD_OPTION", "DOWNLOAD_LATER", "SCHEDULE_TIME", String.valueOf(System.currentTimeMillis() + 2000), "COMMENT", "restore");
		assertEquals(result.toString(), "Upload scheduled.", result.getString("statusMsg"));
		assertEquals("restore", text("SELECT ANNOTATION FROM NCMConfigAutomation"));
		assertEquals("ConfigAutomationTask", text("SELECT t.TASK_NAME FROM Task_Input i JOIN TaskEngine_Task t ON t.TASK_ID = i.TASK_ID"));
		// Scheduling alone sends nothing to the device.
		assertTrue(peers.get(id).received.isEmpty());

		// The Schedule table empties only after the once-only schedule has run, which is the
		// signal that the upload is done.
		waitFor(() -> insert("SELECT COUNT(*) FROM Schedule") == 0, 20000);
		// Lines are sent trimmed ("description wan") inside configure terminal, and a second "end"
		// follows the configuration's own.
		assertEquals(Arrays.asList("configure terminal", "hostname branch-1", "interface Gi0/3", "description wan", "ip route 0.0.0.0 0.0.0.0 10.1.1.1", "end", "end"),
				peers.get(id).received);
		assertEquals("SUCCESS", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATIONNAME = 'Upload Running' AND INVOKEDBY = 'admin'"));
	}

	@Test(timeout = 20000)
	public void variablesOfAConfigWithACommentEndBeforeAComment() throws Exception {
		// The banner text and the comment line contain the markers, yet only $name is expected as
		// a variable.
		String config = "banner motd *# lab *#\n#* owner *#\nhostname $name\n";
		assertEquals("[name]", Arrays.toString(CustomTemplateUtil.getInstance().getTemplateVariableNames(config)));
	}

	@Test
	public void configScheduledForLaterIsUploadedWithItsPercentSigns() throws Exception {
		long id = sshDevice("branch-3", RUNNING, null);
		String config = "banner motd %lab only%\nhostname branch-3";
		for (String line : config.split("\n")) {
			peers.get(id).answers.put(line, "");
		}
		NCMScheduleDownload schedule = NCMScheduleDownload.getInstance();
		// The schedule runs 2000 ms ahead for the admin login's id, with the configuration text
		// passed directly instead of a version.
		schedule.createDownloadSchedule("later", "banner", schedule.getTaskInputForConfigtBasedDownload("banner", config, "Running", false, false, null),
				new long[] {id}, System.currentTimeMillis() + 2000, insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"));
		waitFor(() -> insert("SELECT COUNT(*) FROM Schedule") == 0, 20000);
		// The banner must reach the device with its percent signs intact.
		assertTrue(peers.get(id).received.toString(), peers.get(id).received.contains("banner motd %lab only%"));
	}

	@Test
	public void uploadAskedForAPastTimeIsRefused() throws Exception {
		long id = sshDevice("branch-2", RUNNING, null);
		// The version, file and resource rows are linked by hand so that CONFIG_ID resolves to
		// this device's running configuration.
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (1, ?) RETURNING VERSION_ID", RUNNING.getBytes());
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", id, fileId);
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		JSONObject result = post("ncmsettings/exeUploadConfig", "CONFIG_ID", String.valueOf(versionId), "DOWNLOAD_TYPE", "VERSION_BASED",
				"DOWNLOAD_AS", "Running", "DOWNLOAD_OPTION", "DOWNLOAD_LATER", "SCHEDULE_TIME", "2001-01-01 10:00");
		assertFalse(result.toString(), result.getBoolean("isSuccessMsg"));
		assertEquals("The schedule time is not valid: it must be in the future.", result.getString("statusMsg"));
		assertEquals(0, insert("SELECT COUNT(*) FROM Schedule"));
	}
}

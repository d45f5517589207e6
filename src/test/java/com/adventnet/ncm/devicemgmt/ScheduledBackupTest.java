/*
 * Drives ScheduleController in three cases: a single device whose backup outlives its timeout, a
 * schedule with changed, failing, disabled and unknown devices, and the audit update of a schedule
 * that has an earlier run. Each device comes from sshDevice. Failures are made by editing its
 * credential rows, and changes by replacing the peer's answer between a first backup and the
 * scheduled one. System properties that tune timeouts and retries are set around each run and
 * cleared in finally.
 */
package com.adventnet.ncm.devicemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;

/**
 * Scheduled bulk backup: ScheduleController backs up the schedule's devices through DevicePollerBackupTask on the
 * task engine (SSH peers on 127.0.0.1), writes the HTML report with the diffs of changed devices and mails it (mail
 * peer on 127.0.0.1).
 */
public class ScheduledBackupTest extends DeviceBackupTestBase {

	/**
	 * Other devices reuse this text with the host name replaced; the ntp server line is the one
	 * the second test changes.
	 */
	private static final String RUNNING = "hostname core-a\ninterface Gi0/1\n description uplink\nlogging host 10.0.0.5\nntp server 10.0.0.9\nend";

	@Test
	public void aBackupStillRunningAfterItsTimeoutFailsAfterTheRetry() throws Exception {
		long slow = sshDevice("core-d", RUNNING.replace("core-a", "core-d"), null);
		// the device never shows this prompt, so the backup's login waits
		sql("UPDATE NCMCredentialStaticValue SET CREDENTIALVALUE = 'core-d>' WHERE CREDENTIALID = (SELECT v.CREDENTIALID FROM NCMCredentialValue v"
				+ " JOIN NCMCredentialValueDef d ON d.DEFINITIONID = v.DEFINITIONID WHERE v.RESOURCEID = ? AND d.CREDENTIALNAME = 'SSH_Prompt')", slow);
		HashMap devices = new HashMap();
		devices.put(slow, "core-d");
		// A backup timeout of 0 with a login timeout of 90 seconds leaves the backup still running
		// when its timeout is reached; the join allows two minutes.
		System.setProperty("ncm.schedule.backup.timeout", "0");
		System.setProperty("ncm.cli.login.timeout", "90000");
		try {
			ScheduleController controller = new ScheduleController(devices, "admin");
			controller.start();
			controller.join(120000);
			// After the join, the device's operation state is FAILURE.
			assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = ?", slow));
		} finally {
			System.clearProperty("ncm.schedule.backup.timeout");
			System.clearProperty("ncm.cli.login.timeout");
			// The peer is removed from peers, so stopPeers does not close it a second time.
			peers.remove(slow).close();
		}
		// The audit row can appear after the join, so the test polls; exactly one Backup Running
		// audit is expected for the device.
		waitFor(() -> insert("SELECT COUNT(*) FROM NCMOperationAudit WHERE RESOURCEID = ? AND OPERATIONNAME = 'Backup Running'", slow) == 1, 20000);
	}

	@Test
	public void scheduledBackupReportsChangedFailedAndDisabledDevicesAndMailsIt() throws Exception {
		long changed = sshDevice("core-a", RUNNING, null);
		long failing = sshDevice("core-b", RUNNING.replace("core-a", "core-b"), null);
		long disabled = sshDevice("core-c", RUNNING.replace("core-a", "core-c"), null);
		// As an unmanaged device, core-c is reported as disabled rather than backed up.
		sql("UPDATE ManagedStateHolder SET MANAGED = FALSE WHERE RESOURCEID = ?", disabled);
		// A wrong SSH password makes the backup of core-b fail.
		sql("UPDATE NCMCredentialStaticValue SET CREDENTIALVALUE = 'wrong' WHERE CREDENTIALID IN (SELECT v.CREDENTIALID FROM NCMCredentialValue v"
				+ " JOIN NCMCredentialValueDef d ON d.DEFINITIONID = v.DEFINITIONID WHERE v.RESOURCEID = ? AND d.CREDENTIALNAME = 'SSH_Password')", failing);
		HashMap single = new HashMap();
		single.put("OPERATIONTYPE", "Backup");
		single.put("RESOURCEID", changed);
		single.put("USERNAME", "admin");
		runConfigExecution(single);
		peers.get(changed).answers.put("show running-config", RUNNING.replace("10.0.0.9", "10.0.0.10"));

		long scheduleId = insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('nightly backup') RETURNING SCHEDULE_ID");
		// The schedule is owned by the admin login and typed as a configuration backup.
		sql("INSERT INTO NCMSchedule (SCHEDULE_ID, LOGIN_ID, TASK_TYPE) SELECT ?, LOGIN_ID, 'Configuration Backup' FROM AaaLogin WHERE NAME = 'admin'", scheduleId);
		long instanceId = insert("INSERT INTO Task_Input (SCHEDULE_ID) VALUES (?) RETURNING INSTANCE_ID", scheduleId);
		long mailId = insert("INSERT INTO NCM_Email_Task_Input (FROM_ADDRESS, SUBJECT) VALUES ('ncm@example.org', 'Nightly backup') RETURNING NCM_INPUT_ID");
		// Mail is requested on error, and notification on configuration change is off. Since
		// core-b fails, one message is expected.
		sql("INSERT INTO NCMEmailRecipients (INSTANCE_ID, NCM_INPUT_ID, NOTIFY_ON_ERROR, NOTIFY_ON_CONFIG_CHANGE, EXCLUDE_CONFIG_CHANGE_INMAIL)"
				+ " VALUES (?, ?, TRUE, FALSE, FALSE)", instanceId, mailId);
		sql("INSERT INTO NCM_To_Address (NCM_INPUT_ID, NCM_TO_ADDRESS) VALUES (?, 'netops@example.org')", mailId);
		long auditId = insert("INSERT INTO Schedule_Audit (SCHEDULE_ID, INSTANCE_ID, AUDIT_STATUS) VALUES (?, ?, 'STARTED') RETURNING AUDIT_ID", scheduleId, instanceId);
		// The result audit is found by its key 'nightly-1', the same key passed to the controller,
		// and starts INPROGRESS.
		sql("INSERT INTO NCMScheduleResultAudit (AUDIT_ID, SCHEDULE_KEY, SCHEDULE_RUNNING_STATUS) VALUES (?, 'nightly-1', 'INPROGRESS')", auditId);

		HashMap devices = new HashMap();
		devices.put(changed, "core-a");
		devices.put(failing, "core-b");
		devices.put(disabled, "core-c");
		// no longer in the inventory
		devices.put(disabled + 100, "core-gone");
		// The path is relative to NCMServerUtil.SERVER_HOME; the assertions read the report there,
		// and finally deletes it.
		String report = "schedule_results" + File.separator + "backup" + File.separator + "nightly-1.html";
		// With no retries, the failing device fails on its first attempt.
		System.setProperty("ncm.schedule.backup.retry", "0");
		try (MailPeer mail = new MailPeer()) {
			useMailServer(mail);
			ScheduleController controller = new ScheduleController(scheduleId, instanceId, devices, report, "nightly-1");
			controller.start();
			controller.join(120000);
			// Mail can arrive after the join, so the test waits up to 10 seconds for the first
			// message.
			waitFor(() -> !mail.messages.isEmpty(), 10000);
			String html = new String(Files.readAllBytes(new File(NCMServerUtil.SERVER_HOME, report).toPath()), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("nightly backup"));
			// Each device that was not backed up appears as a table cell with its reason: the
			// failed backup, the disabled device, and the id missing from the inventory.
			assertTrue(html.contains("core-b</td><td>Backup of the Running configuration failed"));
			assertTrue(html.contains("core-c</td><td>Device is disabled"));
			assertTrue(html.contains("core-gone</td><td>Either Device is not Ready or an Operation is already in progress"));
			// The diff of core-a shows both the old and the new ntp line.
			assertTrue(html.contains("ntp server 10.0.0.9</td>"));
			assertTrue(html.contains("ntp server 10.0.0.10</td>"));
			assertEquals("[netops@example.org]", mail.recipients.toString());
			String message = mail.messages.get(0);
			assertTrue(message.contains("Subject: Nightly backup"));
			// Headers end at the first blank line. The rest is the base64 MIME body, decoded here
			// to check that it carries the diff.
			String body = new String(Base64.getMimeDecoder().decode(message.substring(message.indexOf("\n\n") + 2).trim()), StandardCharsets.UTF_8);
			assertTrue(body.contains("ntp server 10.0.0.10</td>"));
		} finally {
			System.clearProperty("ncm.schedule.backup.retry");
			new File(NCMServerUtil.SERVER_HOME, report).delete();
		}
		// 4 devices in total and 3 failed (core-b, core-c and core-gone); only core-a was backed
		// up, and the run is marked COMPLETED.
		assertEquals("4,3,COMPLETED", text("SELECT TOTAL_DEVICES || ',' || FAILED_DEVICES || ',' || SCHEDULE_RUNNING_STATUS FROM NCMScheduleResultAudit"));
		// Two versions: the first backup of core-a and the changed one from the schedule; no other
		// device stored one.
		assertEquals(2, insert("SELECT COUNT(*) FROM NCMVersion"));
		assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = ?", failing));
	}

	@Test
	public void aRunOfTheScheduleLeavesItsEarlierRunsAsTheyWere() throws Exception {
		long scheduleId = insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('weekly backup') RETURNING SCHEDULE_ID");
		long instanceId = insert("INSERT INTO Task_Input (SCHEDULE_ID) VALUES (?) RETURNING INSTANCE_ID", scheduleId);
		long earlier = insert("INSERT INTO Schedule_Audit (SCHEDULE_ID, INSTANCE_ID, AUDIT_STATUS) VALUES (?, ?, 'COMPLETED') RETURNING AUDIT_ID", scheduleId, instanceId);
		sql("INSERT INTO NCMScheduleResultAudit (AUDIT_ID, SCHEDULE_KEY, TOTAL_DEVICES, COMPLETED_DEVICES, FAILED_DEVICES, SCHEDULE_RUNNING_STATUS)"
				+ " VALUES (?, 'weekly backup', 5, 5, 1, 'COMPLETED')", earlier);
		long current = insert("INSERT INTO Schedule_Audit (SCHEDULE_ID, INSTANCE_ID, AUDIT_STATUS) VALUES (?, ?, 'STARTED') RETURNING AUDIT_ID", scheduleId, instanceId);
		sql("INSERT INTO NCMScheduleResultAudit (AUDIT_ID, SCHEDULE_KEY, SCHEDULE_RUNNING_STATUS) VALUES (?, 'weekly backup', 'INPROGRESS')", current);

		// Both audit rows share the key 'weekly backup', yet only the current run, still
		// INPROGRESS, changes. This call sets its completed count to 2 and leaves the status as it
		// is.
		SchedulingUtils.getInstance().updateScheduleAudit("weekly backup", 2, null);
		assertEquals("2,INPROGRESS", text("SELECT COMPLETED_DEVICES || ',' || SCHEDULE_RUNNING_STATUS FROM NCMScheduleResultAudit WHERE AUDIT_ID = ?", current));
		// The four-argument form sets the total to 3, failed to 0 and the status to COMPLETED on
		// that same row.
		SchedulingUtils.getInstance().updateScheduleAudit("weekly backup", 3, "COMPLETED", 0);
		assertEquals("3,0,COMPLETED", text("SELECT TOTAL_DEVICES || ',' || FAILED_DEVICES || ',' || SCHEDULE_RUNNING_STATUS FROM NCMScheduleResultAudit WHERE AUDIT_ID = ?", current));
		// The earlier COMPLETED run keeps its 5, 5 and 1.
		assertEquals("5,5,1,COMPLETED", text("SELECT TOTAL_DEVICES || ',' || COMPLETED_DEVICES || ',' || FAILED_DEVICES || ',' || SCHEDULE_RUNNING_STATUS"
				+ " FROM NCMScheduleResultAudit WHERE AUDIT_ID = ?", earlier));
	}
}

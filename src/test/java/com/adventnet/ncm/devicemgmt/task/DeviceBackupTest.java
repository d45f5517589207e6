/*
 * Runs device operations through runConfigExecution against a simulated SSH device. It then checks
 * the stored versions, the status tables, the audits and the commands the device received. Each
 * device's peer in peers answers commands from its answers map and records what it was sent in
 * received. Tests therefore change a device's output by editing answers and check command order by
 * reading received. Two tests call NCMFileContentCorrectorTask directly with a one-row NCMDevices
 * DataObject to exercise the DELETE_PROMPT_LINE correction.
 */
package com.adventnet.ncm.devicemgmt.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

/**
 * Single-device backup (NCMDownloadConfigTask with the clean-up of NCMFileContentCorrectorTask) and the
 * device-operation task ConfigExecutionTask, run through the task engine against an SSH peer on 127.0.0.1.
 */
public class DeviceBackupTest extends DeviceBackupTestBase {

	/**
	 * The running configuration ends with "end". Its ntp server line is the one changed later to
	 * produce a second version.
	 */
	private static final String RUNNING = "hostname core-1\ninterface Gi0/1\n description uplink\n ip address 10.0.0.1 255.255.255.0\nntp server 10.0.0.9\nend";

	/**
	 * Builds the raw map that runConfigExecution reads. Callers add further keys such as
	 * CONFIG_USER_INPUT or BACKUP_ENABLED to it.
	 */
	private HashMap operation(String type, long resourceId) {
		HashMap details = new HashMap();
		details.put("OPERATIONTYPE", type);
		details.put("RESOURCEID", resourceId);
		details.put("USERNAME", "admin");
		details.put("ANNOTATION", "nightly");
		return details;
	}

	@Test
	public void changedConfigurationBecomesANewVersionWithItsDiff() throws Exception {
		long id = sshDevice("core-1", RUNNING, RUNNING);
		// In these tests an ERRORCODE of -1 marks a successful run and 1 a failed one.
		assertEquals(-1, runConfigExecution(operation("Backup", id)).get("ERRORCODE"));
		// After the first backup, exactly one Running version exists, numbered 1.
		assertEquals("1", text("SELECT string_agg(v.VERSION_NO::text, ',') FROM NCMVersion v JOIN NCMConfigFileVersion f ON f.VERSION_ID = v.VERSION_ID"
				+ " JOIN NCMConfigFile c ON c.FILE_ID = f.FILE_ID WHERE c.FILE_TYPE = 'Running'"));
		long first = insert("SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion m JOIN NCMConfigFile c ON c.FILE_ID = m.FILE_ID WHERE c.FILE_TYPE = 'Running'");
		String stored = new String(VersionUtils.getInstance().getFileContentsForVersionId(first), StandardCharsets.UTF_8);
		// The stored content must not contain "Building configuration" but must keep configuration
		// lines. The message argument prints the stored text when the assertion fails.
		assertFalse(stored, stored.contains("Building configuration"));
		assertTrue(stored.contains("ntp server 10.0.0.9"));
		// The first version is also expected to become the Running file's baseline.
		assertEquals(first, insert("SELECT VERSION_ID FROM NCMConfigFileBaselineVersion b JOIN NCMConfigFile c ON c.FILE_ID = b.FILE_ID WHERE c.FILE_TYPE = 'Running'"));
		assertEquals("SUCCESS", text("SELECT BACKUP_STATUS FROM NCMBackupStateHolder WHERE RESOURCEID = ?", id));
		// The whole NCMConfigFile table is counted, which works because this is the only device.
		assertEquals(2, insert("SELECT COUNT(*) FROM NCMConfigFile"));

		// The ntp address changes, then two backups run. The first is expected to store version 2,
		// and the second to find nothing new.
		peers.get(id).answers.put("show running-config", RUNNING.replace("10.0.0.9", "10.0.0.10"));
		runConfigExecution(operation("Backup", id));
		runConfigExecution(operation("Backup", id));
		long second = insert("SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion m JOIN NCMConfigFile c ON c.FILE_ID = m.FILE_ID WHERE c.FILE_TYPE = 'Running'");
		assertEquals(2, insert("SELECT VERSION_NO FROM NCMVersion WHERE VERSION_ID = ?", second));
		// Takes audits whose id is greater than the last Backup audit id minus two, which means
		// the last two when ids are consecutive. For example, a last Backup audit of 12 selects
		// ids 11 and 12.
		assertEquals("Running configuration not changed; Startup configuration not changed",
				text("SELECT string_agg(MESSAGE, '; ' ORDER BY OPERATION_AUDIT_ID) FROM NCMOperationAudit WHERE OPERATION_AUDIT_ID > "
						+ "(SELECT MAX(OPERATION_AUDIT_ID) - 2 FROM NCMOperationAudit WHERE OPERATIONNAME LIKE 'Backup %')"));
		// getDiff lines the two versions up. firstDiff holds a marker for each line of the first
		// file, and the index of the old ntp line finds both its marker and the matching line of
		// the second file.
		HashMap diff = VersionUtils.getDiff(VersionUtils.getInstance().getFileContentsForVersionId(first), VersionUtils.getInstance().getFileContentsForVersionId(second));
		Vector firstDiff = (Vector) diff.get("firstDiff");
		int changed = ((Vector) diff.get("firstFile")).indexOf("ntp server 10.0.0.9");
		assertEquals("3", firstDiff.get(changed));
		assertEquals("ntp server 10.0.0.10", ((Vector) diff.get("secondFile")).get(changed));
		// A config-change event naming the device is expected.
		assertEquals("core-1 Configuration Changed", text("SELECT TEXT FROM Event WHERE CATEGORY = 'NCM_ConfigChange'"));
	}

	@Test
	public void promptLineRuleDropsALastLineEndingInTheProfilesEnablePrompt() throws Exception {
		long id = sshDevice("core-5", RUNNING, null);
		// The enable prompt reaches the device through a shared profile. The profile has an
		// EnablePrompt property of ">", the device has an SSH credential of definition
		// SSH_EnablePrompt, and NCMCredentialProfileValue links the credential to that property.
		long ssh = insert("SELECT PROTOCOLID FROM NCMProtocol WHERE PROTOCOLNAME = 'SSH'");
		long profile = insert("INSERT INTO NCMSharedProfile (PROFILENAME) VALUES ('branch') RETURNING PROFILEID");
		sql("INSERT INTO NCMProfileProps (PROFILEID, PROPERTYNAME, PROPERTYVALUE) VALUES (?, 'EnablePrompt', '>')", profile);
		long definition = insert("INSERT INTO NCMCredentialValueDef (CREDENTIALNAME) VALUES ('SSH_EnablePrompt') RETURNING DEFINITIONID");
		long credential = insert("INSERT INTO NCMCredentialValue (RESOURCEID, PROTOCOLID, DEFINITIONID) VALUES (?, ?, ?) RETURNING CREDENTIALID", id, ssh, definition);
		sql("INSERT INTO NCMCredentialProfileValue (CREDENTIALID, PROFILEID, PROPERTYNAME) VALUES (?, ?, 'EnablePrompt')", credential, profile);
		// The rule is keyed by personality, operation type and file type. Its regex matches the
		// "end" line, yet the expected result keeps that line and drops only the trailing line
		// that ends in ">".
		sql("INSERT INTO NCMFileContentCorrection (PERSONALITY_NAME, OPERATION_TYPE, FILE_TYPE, ACTION, REGEX) VALUES"
				+ " ('CiscoRouter', 'Backup', 'Running', 'DELETE_PROMPT_LINE', '^end')");
		DataObject device = new WritableDataObject();
		Row row = new Row("NCMDevices");
		row.set("RESOURCEID", id);
		device.addRow(row);
		// the enable prompt ends the last line; the device prompt "#" is not in it
		String fetched = "hostname core-5\nend\nLast configuration change at 10:00:00 UTC Mon Jan 1 2024 by netadmin core-5>";
		// The corrector returns the corrected bytes. The trailing prompt line and the newline
		// before it are expected to go.
		byte[] corrected = new NCMFileContentCorrectorTask().executeTask(device, "Backup", "Running", "Backup", "CiscoRouter", fetched.getBytes());
		assertEquals("hostname core-5\nend", new String(corrected));
	}

	@Test
	public void promptLineRuleEmptiesAOneLineFileThatIsThePrompt() throws Exception {
		long id = sshDevice("core-6", RUNNING, null);
		sql("INSERT INTO NCMFileContentCorrection (PERSONALITY_NAME, OPERATION_TYPE, FILE_TYPE, ACTION, REGEX) VALUES"
				+ " ('CiscoRouter', 'Backup', 'Running', 'DELETE_PROMPT_LINE', '#$')");
		DataObject device = new WritableDataObject();
		Row row = new Row("NCMDevices");
		row.set("RESOURCEID", id);
		device.addRow(row);
		// A file that is only a prompt matching "#$" is expected to become empty, not null.
		byte[] corrected = new NCMFileContentCorrectorTask().executeTask(device, "Backup", "Running", "Backup", "CiscoRouter", "core-6#".getBytes());
		assertEquals("", new String(corrected));
	}

	@Test
	public void refusedLoginFailsTheBackup() throws Exception {
		long id = sshDevice("core-2", RUNNING, null);
		// Changes only this device's stored SSH password so that its login is refused.
		sql("UPDATE NCMCredentialStaticValue SET CREDENTIALVALUE = 'wrong' WHERE CREDENTIALID = (SELECT v.CREDENTIALID FROM NCMCredentialValue v"
				+ " JOIN NCMCredentialValueDef d ON d.DEFINITIONID = v.DEFINITIONID WHERE v.RESOURCEID = ? AND d.CREDENTIALNAME = 'SSH_Password')", id);
		assertEquals(1, runConfigExecution(operation("Backup", id)).get("ERRORCODE"));
		assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = ?", id));
		assertEquals("FAILURE", text("SELECT BACKUP_STATUS FROM NCMBackupStateHolder WHERE RESOURCEID = ?", id));
		assertTrue(text("SELECT MESSAGE FROM NCMOperationAudit WHERE OPERATIONNAME = 'Backup Running'").startsWith("Backup of the Running configuration failed"));
		// A failed backup must store no version at all.
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMVersion"));
	}

	@Test
	public void scriptExecutionIsBackedUpBeforeAndAfter() throws Exception {
		long id = sshDevice("core-3", RUNNING, null);
		// "show clock" gets an answer; "show version" has no entry in answers.
		peers.get(id).answers.put("show clock", "10:00:00 UTC Mon Jan 1 2024");
		HashMap details = operation("ScriptExecution", id);
		HashMap input = new HashMap();
		input.put("CommandToExecute", "show clock\nshow version");
		details.put("CONFIG_USER_INPUT", input);
		HashMap result = runConfigExecution(details);
		// The run is expected to report failure (1). The peer still receives a running-config read
		// first, then both script lines in order.
		assertEquals(1, result.get("ERRORCODE"));
		assertEquals(Arrays.asList("show running-config", "show clock", "show version"), peers.get(id).received);

		input.put("CommandToExecute", "show clock");
		// The input map is shared with details, so changing it changes the next run's command.
		// With backup disabled and only an answered command, the run succeeds and the last command
		// sent is the script line.
		details.put("BACKUP_ENABLED", Boolean.FALSE);
		assertEquals(-1, runConfigExecution(details).get("ERRORCODE"));
		assertEquals("show clock", peers.get(id).received.get(peers.get(id).received.size() - 1));
	}

	@Test
	public void copyRunningToStartupUploadsTheRunningVersionWhenTheDeviceHasNoCopy() throws Exception {
		long id = sshDevice("core-4", RUNNING, "hostname old\n!\n!\n!\nend");
		// Every running-config line, trimmed, gets an empty answer so that each line is accepted
		// when sent. received is cleared so the comparison covers only this operation.
		for (String line : RUNNING.split("\n")) {
			peers.get(id).answers.put(line.trim(), "");
		}
		peers.get(id).received.clear();
		assertEquals(-1, runConfigExecution(operation("CopyRunningToStartup", id)).get("ERRORCODE"));
		// The expected sequence reads both configurations and enters configuration mode. It then
		// sends each trimmed running line including its own "end", sends one more "end", and reads
		// both configurations again.
		assertEquals(Arrays.asList("show running-config", "show startup-config", "configure terminal", "hostname core-1", "interface Gi0/1",
				"description uplink", "ip address 10.0.0.1 255.255.255.0", "ntp server 10.0.0.9", "end", "end", "show running-config", "show startup-config"),
				peers.get(id).received);
		// An operation type the task does not handle is expected to fail with code 1 and no
		// OPERATION_NATURE entry.
		HashMap unknown = runConfigExecution(operation("Reboot", id));
		assertEquals(1, unknown.get("ERRORCODE"));
		assertNull(unknown.get("OPERATION_NATURE"));
	}
}

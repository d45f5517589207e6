/*
 * Drives the device report endpoint and the report scheduler against a temporary shell script
 * named by the system property ncm.nipper.command. Before each test the script is written and a
 * router with one current running configuration is stored. The script copies its own arguments and
 * its --input file into the --output HTML, so a test can read back both the command line and the
 * configuration the server passed. After each test the property, the script and the report folder
 * are removed, so no test sees another's reports. The firewall case runs with the property cleared
 * and is audited from the rule XML in its stored configuration.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The configuration audit report of a device (and its schedule; a PaloAlto firewall audited from its rules), made by the external audit tool the setting ncm.nipper.command
 * names (here a script that writes its arguments and the configuration); without the tool the code's error answer.
 */
public class NipperReportTest extends CLIDeviceTestBase {

	/**
	 * Folder under SERVER_HOME where report files are written; clean() empties and removes it.
	 */
	private final File reports = new File(NCMServerUtil.SERVER_HOME, "schedule_results/Nipper_Reports");
	private File tool;
	private long resourceId;

	@Before
	public void deviceWithRunningConfig() throws Exception {
		// The script goes in a new temporary file for each test.
		tool = File.createTempFile("nipper", ".sh");
		// The script loops over its arguments and keeps the values of --input= and --output=. It
		// then writes an HTML pre block with all arguments followed by the input file's contents
		// to the output path.
		Files.write(tool.toPath(), ("#!/bin/sh\nfor a in \"$@\"; do case \"$a\" in --input=*) in=\"${a#--input=}\";; --output=*) out=\"${a#--output=}\";; esac; done\n"
				+ "{ echo \"<html><pre>$*\"; cat \"$in\"; echo '</pre></html>'; } > \"$out\"\n").getBytes(StandardCharsets.UTF_8));
		// Without the execute bit the script could not be run as a command.
		tool.setExecutable(true);
		resourceId = addCLIDevice("router-1", "CiscoRouter", "Cisco", "SSH", 22, "u", "p", "#");
		// The insert returns the new PERSONALITYID.
		long personality = insert("INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES ('CiscoRouter') RETURNING PERSONALITYID");
		// Gives the personality to every template row present at this point, since the insert
		// selects them all.
		sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) SELECT DEVICETEMPLATEID, ? FROM NCMDeviceTemplate", personality);
		// The text includes "enable secret 5 abc", which the first test looks for in the report as
		// proof that the configuration reached the tool.
		runningConfig(resourceId, "hostname router-1\nenable secret 5 abc\n");
	}

	/** Stores the text as the device's current running configuration; answers its VERSION_ID. */
	private long runningConfig(long id, String text) throws Exception {
		// Writes five linked rows: the file, its device link, version 1 with the text as bytes,
		// the file-version link and the max-version marker. Deleting NCMConfigFileMaxVersion rows
		// is how a test makes the device look not backed up.
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", id, fileId);
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (1, ?) RETURNING VERSION_ID", text.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, versionId);
		return versionId;
	}

	@After
	public void clean() throws Exception {
		// Cleared after each test, so a test that does not set it runs with no tool.
		System.clearProperty("ncm.nipper.command");
		tool.delete();
		// listFiles returns null when the folder does not exist, which the empty array covers.
		for (File f : reports.listFiles() == null ? new File[0] : reports.listFiles()) {
			f.delete();
		}
		// File.delete removes only an empty folder, so the parent is removed only after the
		// reports folder is gone, and only when it is empty too.
		if (reports.delete()) {
			reports.getParentFile().delete(); // schedule_results, when the test made it
		}
	}

	@Test
	public void reportIsMadeByTheToolOfTheSetting() throws Exception {
		System.setProperty("ncm.nipper.command", tool.getAbsolutePath());
		JSONObject result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "SecurityAuditReport");
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		// Report files are named <reportType>_For_<resourceId>_<hostname>.html.
		String name = "SecurityAuditReport_For_" + resourceId + "_router-1.html";
		assertTrue(result.getString("clientUrl").endsWith("/schedule_results/Nipper_Reports/" + name));
		String report = new String(Files.readAllBytes(new File(reports, name).toPath()), StandardCharsets.UTF_8);
		// The fixed tool flags come from the script's echo of its arguments, and the secret line
		// comes from the copied configuration.
		assertTrue(report, report.contains("--no-appendix --ios-router --no-config --force") && report.contains("enable secret 5 abc"));
		// The temporary input file of the running configuration is gone once the report is made.
		assertFalse(new File(reports, resourceId + "_RunningConfig_ForReport.txt").exists());
	}

	@Test
	public void withoutTheToolABackupOrTheDeviceTheReportFails() throws Exception {
		// The property was cleared by clean(), so there is no tool and the answer is the error
		// message.
		JSONObject result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "DeviceConfigurationReport");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Unable to generate the configuration analysis report of router-1.", result.getString("statusMsg"));

		// Removing the max-version marker leaves the device with no current running configuration.
		sql("DELETE FROM NCMConfigFileMaxVersion");
		System.setProperty("ncm.nipper.command", tool.getAbsolutePath());
		result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "SecurityAuditReport");
		assertEquals("The device has no backed-up running configuration.", result.getString("statusMsg"));
		// An ID 1000 past the only devices matches none.
		result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId + 1000), "reportType", "SecurityAuditReport");
		assertEquals("No such device.", result.getString("statusMsg"));
	}

	@Test
	public void scheduledReportIsMadeForEachDeviceOfTheSchedule() throws Exception {
		System.setProperty("ncm.nipper.command", tool.getAbsolutePath());
		// The second device has no stored configuration, so its scheduled run is expected to fail.
		long unsaved = addCLIDevice("switch-2", "HPSwitch", "HP", "SSH", 22, "u", "p", "#");
		HashMap devices = new HashMap();
		// SELECTEDDEVICES is a comma-separated list of resource IDs.
		devices.put("SELECTEDDEVICES", resourceId + "," + unsaved);
		HashMap prop = new HashMap();
		// Starts one second from now, so the schedule runs in the background while the test polls.
		prop.put("START_TIME", String.valueOf(System.currentTimeMillis() + 1000));
		ReportSchedulingUtils.getInstance().createSchedule("nightly-audit", "ncm@example.org", new String[] {"ops@example.org"}, "SecurityAudit_Report",
				"last_7_days", devices, prop, insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"));
		// Polls every 200 ms for up to 30 seconds until the schedule writes an audit row.
		long deadline = System.currentTimeMillis() + 30000;
		while (insert("SELECT COUNT(*) FROM NCMScheduleResultAudit") == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		// FILEPATH holds a 19-character prefix ending in "=" followed by the execution ID, so the
		// SUBSTRING from position 20 and the cast yield the ID.
		long execution = insert("SELECT SUBSTRING(FILEPATH FROM 20)::BIGINT FROM NCMScheduleResultAudit WHERE FILEPATH LIKE 'NIPPER_EXECUTIONID=%'");
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMBulkExecutionStatus WHERE EXECUTION_ID = ? AND RESOURCEID = ? AND STATUS = 'SUCCESS'", execution, resourceId));
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMBulkExecutionStatus WHERE EXECUTION_ID = ? AND RESOURCEID = ? AND STATUS = 'FAILURE'", execution, unsaved));
		String name = "SecurityAuditReport_For_" + resourceId + "_router-1.html";
		// Each schedule run has its own folder under schedule_results/report; only one of them
		// holds this device's report.
		File[] runs = new File(NCMServerUtil.SERVER_HOME, "schedule_results/report").listFiles(f -> new File(f, name).exists());
		assertEquals(1, runs.length);
		// The run folder is removed here, because clean() only empties Nipper_Reports.
		new File(runs[0], name).delete();
		runs[0].delete();
	}

	@Test
	public void paloAltoSecurityAuditListsTheFindingsOfItsRules() throws Exception {
		long firewall = addCLIDevice("pa-1", "PaloAltoFirewall", "PaloAlto", "SSH", 22, "u", "p", "#");
		// Two rules: web-out allows any source and destination with logging at session end off,
		// and lab-drop denies traffic and is disabled.
		long version = runningConfig(firewall, "<config><devices><entry><vsys><entry><rulebase><security><rules>"
				+ "<entry name=\"web-out\"><from><member>trust</member></from><to><member>untrust</member></to><source><member>any</member></source>"
				+ "<destination><member>any</member></destination><application><member>web-browsing</member></application>"
				+ "<service><member>application-default</member></service><action>allow</action><log-end>no</log-end></entry>"
				+ "<entry name=\"lab-drop\"><source><member>10.9.0.0/16</member></source><destination><member>any</member></destination>"
				+ "<action>deny</action><disabled>yes</disabled></entry></rules></security></rulebase></entry></vsys></entry></devices></config>");
		JSONObject result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(firewall), "reportType", "SecurityAuditReport");
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		assertEquals("Security audit report of pa-1 generated.", result.getString("statusMsg"));
		String report = new String(Files.readAllBytes(new File(reports, "SecurityAuditReport_For_" + firewall + "_pa-1.html").toPath()), StandardCharsets.UTF_8);
		// Each rule becomes a table row of its fields followed by its findings joined with "; ".
		assertTrue(report, report.contains("<td>web-out</td><td>trust</td><td>untrust</td><td>any</td><td>any</td><td>web-browsing</td><td>application-default</td>"
				+ "<td>allow</td><td>Allows any source; Allows any destination; No log at session end; No security profile</td>"));
		assertTrue(report, report.contains("<td>deny</td><td>Rule is disabled</td>"));

		// Replacing the content with text that is not XML makes the same audit fail.
		sql("UPDATE NCMVersion SET FILE_CONTENTS = ? WHERE VERSION_ID = ?", "set rulebase".getBytes(StandardCharsets.UTF_8), version);
		result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(firewall), "reportType", "SecurityAuditReport");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Unable to generate the security audit report of pa-1.", result.getString("statusMsg"));
	}
}

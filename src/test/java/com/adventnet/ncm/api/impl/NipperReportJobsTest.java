package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * INV-23: the configuration audit report of a device, made by the external audit tool the setting ncm.nipper.command
 * names (here a script that writes its arguments and the configuration); without the tool the code's error answer.
 */
public class NipperReportJobsTest extends CLIDeviceTestBase {

	private final File nipperDir = new File(NCMServerUtil.SERVER_HOME, "Nipper");
	private final File reports = new File(NCMServerUtil.SERVER_HOME, "schedule_results/Nipper_Reports");
	private boolean madeNipperDir;
	private File tool;
	private long resourceId;

	@Before
	public void deviceWithRunningConfig() throws Exception {
		madeNipperDir = nipperDir.mkdirs();
		tool = File.createTempFile("nipper", ".sh");
		Files.write(tool.toPath(), ("#!/bin/sh\nfor a in \"$@\"; do case \"$a\" in --input=*) in=\"${a#--input=}\";; --output=*) out=\"${a#--output=}\";; esac; done\n"
				+ "{ echo \"<html><pre>$*\"; cat \"$in\"; echo '</pre></html>'; } > \"$out\"\n").getBytes(StandardCharsets.UTF_8));
		tool.setExecutable(true);
		resourceId = addCLIDevice("router-1", "CiscoRouter", "Cisco", "SSH", 22, "u", "p", "#");
		long personality = insert("INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES ('CiscoRouter') RETURNING PERSONALITYID");
		sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) SELECT DEVICETEMPLATEID, ? FROM NCMDeviceTemplate", personality);
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", resourceId, fileId);
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (1, ?) RETURNING VERSION_ID",
				"hostname router-1\nenable secret 5 abc\n".getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, versionId);
	}

	@After
	public void clean() throws Exception {
		System.clearProperty("ncm.nipper.command");
		tool.delete();
		for (File f : reports.listFiles() == null ? new File[0] : reports.listFiles()) {
			f.delete();
		}
		if (madeNipperDir) {
			nipperDir.delete();
		}
		if (reports.delete()) {
			reports.getParentFile().delete(); // schedule_results, when the test made it
		}
	}

	@Test
	public void reportIsMadeByTheToolOfTheSetting() throws Exception {
		System.setProperty("ncm.nipper.command", tool.getAbsolutePath());
		JSONObject result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "SecurityAuditReport");
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		String name = "SecurityAuditReport_For_" + resourceId + "_router-1.html";
		assertTrue(result.getString("clientUrl").endsWith("/schedule_results/Nipper_Reports/" + name));
		String report = new String(Files.readAllBytes(new File(reports, name).toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("--no-appendix --ios-router --no-config --force") && report.contains("enable secret 5 abc"));
		assertFalse(new File(reports, resourceId + "_RunningConfig_ForReport.txt").exists());
	}

	@Test
	public void withoutTheToolOrABackupTheReportFails() throws Exception {
		JSONObject result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "DeviceConfigurationReport");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Unable to generate the configuration analysis report of router-1.", result.getString("statusMsg"));

		sql("DELETE FROM NCMConfigFileMaxVersion");
		System.setProperty("ncm.nipper.command", tool.getAbsolutePath());
		result = get("ncmsettings/getDevReport", "deviceId", String.valueOf(resourceId), "reportType", "SecurityAuditReport");
		assertEquals("The device has no backed-up running configuration.", result.getString("statusMsg"));
	}
}

package com.adventnet.ncm.versioning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;

import java.util.HashMap;

import org.junit.Test;

/**
 * SYS-25 configuration versions: what backups (ConfigExecutionTask over SSH at a peer on 127.0.0.1) check in as new
 * versions, and the change notification of a new version.
 */
public class VersionCheckInJobsTest extends DeviceBackupTestBase {

	private static final String RUNNING = "hostname edge-1\n! Time: 10:00\ninterface Gi0/2\n shutdown\nsnmp-server community public RO\nend";

	private HashMap backup(long id) throws Exception {
		HashMap details = new HashMap();
		details.put("OPERATIONTYPE", "Backup");
		details.put("RESOURCEID", id);
		details.put("USERNAME", "admin");
		return runConfigExecution(details);
	}

	private long versions() throws Exception {
		return insert("SELECT COUNT(*) FROM NCMVersion");
	}

	@Test
	public void excludedLinesAndPartialAnswersMakeNoVersion() throws Exception {
		long id = sshDevice("edge-1", RUNNING, null);
		long criteria = insert("INSERT INTO NCMExcludeCriteria (CRITERIA_NAME, CRITERIA) VALUES ('clock', '! Time: .*') RETURNING CRITERIA_ID");
		sql("INSERT INTO NCMDeviceExdCriteria (PERSONALITYID, CRITERIA_ID, IS_ENABLED) SELECT PERSONALITYID, ?, TRUE FROM NCMPersonality"
				+ " WHERE PERSONALITYNAME = 'CiscoRouter'", criteria);
		backup(id);
		assertEquals(1, versions());

		peers.get(id).answers.put("show running-config", RUNNING.replace("10:00", "11:00"));
		assertEquals(-1, backup(id).get("ERRORCODE"));
		assertEquals(1, versions());

		peers.get(id).answers.put("show running-config", "hostname edge-1\nend");
		assertEquals(1, backup(id).get("ERRORCODE"));
		assertEquals(1, versions());
		assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit ORDER BY OPERATION_AUDIT_ID DESC LIMIT 1"));
	}

	@Test
	public void changeManagementRulesOfTheDeviceHearOfTheChange() throws Exception {
		System.setProperty("ncm.change.notification.delay", "100");
		try {
			long id = sshDevice("edge-2", RUNNING, null);
			long rule = insert("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS) VALUES ('watch edge', TRUE) RETURNING RULE_ID");
			sql("INSERT INTO NCMCMRuleResourceMap (RULE_ID, RESOURCEID) VALUES (?, ?)", rule, id);
			sql("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS) VALUES ('inactive', FALSE)");
			sql("INSERT INTO NCMCMRuleResourceMap (RULE_ID, RESOURCEID) SELECT RULE_ID, ? FROM NCMChangeMgmtRule WHERE RULE_NAME = 'inactive'", id);
			backup(id);
			peers.get(id).answers.put("show running-config", RUNNING.replace("shutdown", "no shutdown"));
			backup(id);
			waitFor(() -> insert("SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATIONNAME = 'Change Management'") == 2, 10000);
			String message = text("SELECT MESSAGE FROM NCMOperationAudit WHERE OPERATIONNAME = 'Change Management' ORDER BY OPERATION_AUDIT_ID DESC LIMIT 1");
			assertTrue(message, message.startsWith("Rule watch edge: Running configuration changed to version 2 by an unknown user (unauthorized"));
		} finally {
			System.clearProperty("ncm.change.notification.delay");
		}
	}

	@Test
	public void theNewVersionBecomesTheBaselineWhenTheSettingSaysSo() throws Exception {
		System.setProperty("ncm.set.currentconfig.baseline", "true");
		try {
			long id = sshDevice("edge-3", RUNNING, null);
			backup(id);
			peers.get(id).answers.put("show running-config", RUNNING.replace("shutdown", "no shutdown"));
			backup(id);
			assertEquals(2, versions());
			assertEquals(insert("SELECT MAX(VERSION_ID) FROM NCMVersion"), insert("SELECT VERSION_ID FROM NCMConfigFileBaselineVersion"));
			assertEquals(insert("SELECT MAX(VERSION_ID) FROM NCMVersion"), insert("SELECT l.VERSION_ID FROM NCMConfigFileVersionLabel l JOIN NCMLabel n ON n.LABEL_ID = l.LABEL_ID WHERE n.LABEL_NAME = 'BASELINE'"));
		} finally {
			System.clearProperty("ncm.set.currentconfig.baseline");
		}
	}
}

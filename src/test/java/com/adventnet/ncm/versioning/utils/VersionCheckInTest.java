/*
 * Checks when a configuration backup becomes a new stored version, and what a new version sets
 * off. Backups run through runConfigExecution against SSH peers set up by sshDevice, and each
 * peer's answers map decides what the device returns. One test covers lines left out by an
 * exclusion pattern and a short answer. Another covers the change-management rules mapped to the
 * device, which send a trap, a syslog datagram and a mail and push a rollback back to the peer,
 * all on the loopback address. A third covers the setting that makes each new version the
 * baseline. The system properties each test sets are cleared again in finally.
 */
package com.adventnet.ncm.versioning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.SnmpTestAgent;
import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.snmp4j.smi.VariableBinding;

import org.junit.Test;

/**
 * Configuration versions: what backups (ConfigExecutionTask over SSH at a peer on 127.0.0.1) check in as new
 * versions, and the change notification of a new version with the actions of the change-management rules it meets (a trap
 * and a syslog message to listeners on 127.0.0.1, a rollback to the device, a mail to a mail peer on 127.0.0.1).
 */
public class VersionCheckInTest extends DeviceBackupTestBase {

	/**
	 * The "! Time:" line is the one the exclusion pattern matches, and "shutdown" is the line the
	 * change tests edit.
	 */
	private static final String RUNNING = "hostname edge-1\n! Time: 10:00\ninterface Gi0/2\n shutdown\nsnmp-server community public RO\nend";

	/**
	 * Runs one Backup of the resource as admin and returns the result map, whose ERRORCODE the
	 * tests check.
	 */
	private HashMap backup(long id) throws Exception {
		HashMap details = new HashMap();
		details.put("OPERATIONTYPE", "Backup");
		details.put("RESOURCEID", id);
		details.put("USERNAME", "admin");
		return runConfigExecution(details);
	}

	/**
	 * insert returns the first column of the query, so this is the number of stored versions.
	 */
	private long versions() throws Exception {
		return insert("SELECT COUNT(*) FROM NCMVersion");
	}

	@Test
	public void excludedLinesAndPartialAnswersMakeNoVersion() throws Exception {
		long id = sshDevice("edge-1", RUNNING, null);
		// The pattern is enabled for the personality the query names, so the clock line is ignored
		// when deciding whether the configuration changed.
		long criteria = insert("INSERT INTO NCMExcludeCriteria (CRITERIA_NAME, CRITERIA) VALUES ('clock', '! Time: .*') RETURNING CRITERIA_ID");
		sql("INSERT INTO NCMDeviceExdCriteria (PERSONALITYID, CRITERIA_ID, IS_ENABLED) SELECT PERSONALITYID, ?, TRUE FROM NCMPersonality"
				+ " WHERE PERSONALITYNAME = 'CiscoRouter'", criteria);
		backup(id);
		assertEquals(1, versions());

		// Only the excluded clock line differs, so the backup returns ERRORCODE -1 and the version
		// count stays at 1.
		peers.get(id).answers.put("show running-config", RUNNING.replace("10:00", "11:00"));
		assertEquals(-1, backup(id).get("ERRORCODE"));
		assertEquals(1, versions());

		// An answer far shorter than the stored configuration gives ERRORCODE 1, no new version
		// and a FAILURE audit entry.
		peers.get(id).answers.put("show running-config", "hostname edge-1\nend");
		assertEquals(1, backup(id).get("ERRORCODE"));
		assertEquals(1, versions());
		assertEquals("FAILURE", text("SELECT OPERATIONSTATUS FROM NCMOperationAudit ORDER BY OPERATION_AUDIT_ID DESC LIMIT 1"));
	}

	@Test
	public void changeManagementRulesOfTheDeviceHearOfTheChangeAndActOnIt() throws Exception {
		// Sets the change notification delay property for this test only; it is cleared in
		// finally.
		System.setProperty("ncm.change.notification.delay", "100");
		// Opens a trap receiver with the community "traps", a syslog socket on a free loopback
		// port, and a mail peer, all closed when the block ends.
		try (SnmpTestAgent receiver = new SnmpTestAgent("traps"); DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				MailPeer mail = new MailPeer()) {
			useMailServer(mail);
			long id = sshDevice("edge-2", RUNNING, null);
			for (String line : RUNNING.split("\n")) {
				// Every configuration line gets an empty answer, so the peer accepts the lines a
				// rollback sends to it.
				peers.get(id).answers.put(line.trim(), "");
			}
			// unauthorized changes of the running configuration: a trap, a rollback to the previous version, a mail with the diff, a syslog message
			long rule = insert("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS, CONDITION_ID, CHANGE_TYPE_ID) VALUES ('watch edge', TRUE, 2, 3) RETURNING RULE_ID");
			sql("INSERT INTO NCMCMRuleResourceMap (RULE_ID, RESOURCEID) VALUES (?, ?)", rule, id);
			// The rule gets four actions, and each of the rows below gives the settings for one of
			// them under the same action id.
			sql("INSERT INTO NCMCMActions (RULE_ID, ACTION_ID) VALUES (?, 1), (?, 2), (?, 3), (?, 4)", rule, rule, rule, rule);
			sql("INSERT INTO NCMCMTrapActionInfo (RULE_ID, ACTION_ID, HOST_IP, PORT, COMMUNITY) VALUES (?, 1, '127.0.0.1', ?, 'traps')", rule, receiver.getPort());
			sql("INSERT INTO NCMCMRollbackActionInfo (RULE_ID, ACTION_ID, ROLLBACK_TYPE) VALUES (?, 2, 'PREVIOUS')", rule);
			long input = insert("INSERT INTO NCM_Email_Task_Input (FROM_ADDRESS, SUBJECT) VALUES ('ncm@example.org', 'Edge changed') RETURNING NCM_INPUT_ID");
			sql("INSERT INTO NCM_To_Address (NCM_INPUT_ID, NCM_TO_ADDRESS) VALUES (?, 'netops@example.org')", input);
			sql("INSERT INTO NCMCMEmailActionInfo (RULE_ID, ACTION_ID, NCM_INPUT_ID, APPEND_DIFF) VALUES (?, 3, ?, TRUE)", rule, input);
			sql("INSERT INTO NCMCMSendSyslogActionInfo (RULE_ID, ACTION_ID, HOST_IP, PORT) VALUES (?, 4, '127.0.0.1', ?)", rule, syslog.getLocalPort());
			// An inactive rule; together with the rule below, it shows that only the active rule
			// with the matching change type sends anything.
			sql("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS) VALUES ('inactive', FALSE)");
			long authorizedOnly = insert("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS, CHANGE_TYPE_ID) VALUES ('authorized only', TRUE, 2) RETURNING RULE_ID");
			sql("INSERT INTO NCMCMActions (RULE_ID, ACTION_ID) VALUES (?, 1)", authorizedOnly);
			sql("INSERT INTO NCMCMTrapActionInfo (RULE_ID, ACTION_ID, HOST_IP, PORT, COMMUNITY) VALUES (?, 1, '127.0.0.1', ?, 'traps')", authorizedOnly, receiver.getPort());
			// Maps every rule except "watch edge" to the device as well; that rule was mapped
			// above.
			sql("INSERT INTO NCMCMRuleResourceMap (RULE_ID, RESOURCEID) SELECT RULE_ID, ? FROM NCMChangeMgmtRule WHERE RULE_NAME <> 'watch edge'", id);
			backup(id);
			// The first backup makes version 1 and, after the delay, one Change Management audit
			// entry.
			waitFor(() -> insert("SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATIONNAME = 'Change Management'") == 1, 10000);
			peers.get(id).answers.put("show running-config", RUNNING.replace("shutdown", "no shutdown"));
			// Changing "shutdown" to "no shutdown" makes version 2, the change the rules should
			// act on.
			backup(id);
			long v2 = insert("SELECT MAX(VERSION_ID) FROM NCMVersion");
			waitFor(() -> insert("SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATIONNAME = 'Change Management'") == 2, 10000);
			String message = text("SELECT MESSAGE FROM NCMOperationAudit WHERE OPERATIONNAME = 'Change Management' ORDER BY OPERATION_AUDIT_ID DESC LIMIT 1");
			// The entry names the rule, version 2 and an unknown user, marked unauthorized.
			assertTrue(message, message.startsWith("Rule watch edge: Running configuration changed to version 2 by an unknown user (unauthorized"));

			Map<String, String> trap = new HashMap<String, String>();
			for (VariableBinding vb : receiver.traps.poll(10, TimeUnit.SECONDS).getPDU().getVariableBindings()) {
				// Bindings sharing an OID are joined with commas, which is why one value below
				// reads as the version id followed by ",unauthorized".
				trap.merge(vb.getOid().toString(), vb.getVariable().toString(), (a, b) -> a + "," + b);
			}
			assertEquals("1.3.6.1.4.1.2162.100.4.1.2.1", trap.get("1.3.6.1.6.3.1.1.4.1.0"));
			assertEquals("edge-2", trap.get("1.3.6.1.4.1.2162.100.4.1.1.1"));
			assertEquals("127.0.0.1", trap.get("1.3.6.1.4.1.2162.100.4.1.1.2"));
			assertEquals("Running", trap.get("1.3.6.1.4.1.2162.100.4.1.1.3"));
			assertEquals(v2 + ",unauthorized", trap.get("1.3.6.1.4.1.2162.100.4.1.1.5"));
			// The earlier version is v2 - 1.
			assertEquals(String.valueOf(v2 - 1), trap.get("1.3.6.1.4.1.2162.100.4.1.1.6"));
			// A single trap arrives, so the authorized-only rule, which sends to the same
			// receiver, did not fire.
			assertNull(receiver.traps.poll(1, TimeUnit.SECONDS));

			// the earlier version goes back to the device
			waitFor(() -> peers.get(id).received.contains("shutdown"), 10000);
			// The rollback entered configuration mode on the peer before sending the old lines.
			assertTrue(peers.get(id).received.toString(), peers.get(id).received.contains("configure terminal"));
			// The rollback is audited as an Upload Running invoked by "system".
			waitFor(() -> "SUCCESS".equals(text("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATIONNAME = 'Upload Running' AND INVOKEDBY = 'system'")), 10000);

			waitFor(() -> !mail.messages.isEmpty(), 10000);
			assertEquals("[netops@example.org]", mail.recipients.toString());
			// The body starts after the first blank line of the message and is MIME Base64
			// decoded; it holds the diff with the new line.
			String body = new String(Base64.getMimeDecoder().decode(mail.messages.get(0).substring(mail.messages.get(0).indexOf("\n\n") + 2).trim()), StandardCharsets.UTF_8);
			assertTrue(body, body.contains("no shutdown"));
			// Waits up to ten seconds for one syslog datagram of at most 2048 bytes.
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			syslog.setSoTimeout(10000);
			syslog.receive(packet);
			assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
					.startsWith("<13>NCM: edge-2: rule watch edge: Running configuration changed to version 2"));
		} finally {
			System.clearProperty("ncm.change.notification.delay");
		}
	}

	@Test
	public void theNewVersionBecomesTheBaselineWhenTheSettingSaysSo() throws Exception {
		// Turns on the setting that makes the current configuration the baseline; it is cleared in
		// finally.
		System.setProperty("ncm.set.currentconfig.baseline", "true");
		try {
			long id = sshDevice("edge-3", RUNNING, null);
			backup(id);
			peers.get(id).answers.put("show running-config", RUNNING.replace("shutdown", "no shutdown"));
			backup(id);
			assertEquals(2, versions());
			// Both the baseline table and the BASELINE label point to the newest version.
			assertEquals(insert("SELECT MAX(VERSION_ID) FROM NCMVersion"), insert("SELECT VERSION_ID FROM NCMConfigFileBaselineVersion"));
			assertEquals(insert("SELECT MAX(VERSION_ID) FROM NCMVersion"), insert("SELECT l.VERSION_ID FROM NCMConfigFileVersionLabel l JOIN NCMLabel n ON n.LABEL_ID = l.LABEL_ID WHERE n.LABEL_NAME = 'BASELINE'"));
		} finally {
			System.clearProperty("ncm.set.currentconfig.baseline");
		}
	}
}

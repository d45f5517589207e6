package com.adventnet.ncm.devicemgmt.changemgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.utils.ConfigBackupUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.SelectQueryUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

/**
 * Tells of a configuration change once its version is checked in (run a while after, see VersionUtils): each active
 * change management rule (NCMChangeMgmtRule, STATUS true) mapped to the device or one of its groups whose condition the
 * change meets gets an audit entry "Change Management" of the device naming the rule, the file, the version, who changed
 * it and whether the change was authorized, and its actions (NCMCMActions) are carried out: an SNMP trap, a rollback to
 * the previous or the baseline version (uploaded once this run's transaction is committed), a mail to the recipients of
 * its mail input (with the diff when APPEND_DIFF) and a syslog message. The condition: CONDITION_ID 1 (or none) any
 * configuration file, 2 the running, 3 the startup configuration; CHANGE_TYPE_ID 1 (or none) any change, 2 authorized,
 * 3 unauthorized changes.
 */
public class ChangeNotifier implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(ChangeNotifier.class.getName());
	private final Long versionId;
	private final Integer versionNo;
	private final String changedBy;
	private final String backedupBy;
	private final String annotation;
	private final Integer changeType;
	private Long resourceId;
	private String resourceName;
	private String fileType;
	private Long fileId;
	private Long baselineId;

	public ChangeNotifier(Long versionId, Integer versionNo, String changedBy, String backedupBy, String annotation, Integer changeType) {
		this.versionId = versionId;
		this.versionNo = versionNo;
		this.changedBy = changedBy;
		this.backedupBy = backedupBy;
		this.annotation = annotation;
		this.changeType = changeType;
	}

	public void run() {
		// The commit sits in finally, so whatever tellRules wrote is committed even when it
		// throws. Rollbacks registered in carryOutActions are tied to this transaction. If both
		// throw, only the commit's exception reaches the log.
		TransactionManager txnManager = DataAccess.getTransactionManager();
		try {
			txnManager.begin();
			try {
				tellRules();
			} finally {
				txnManager.commit();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot tell the change of version " + versionId, e);
		}
	}

	private void tellRules() throws Exception {
		// One query gives the device, the file and its baseline for the version. The LEFT JOIN
		// keeps a file without a baseline, with baselineId null. Only the first row is read.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT r.RESOURCEID, f.FILE_TYPE, f.FILE_ID, d.RESOURCENAME, b.VERSION_ID FROM NCMConfigFileVersion v"
						+ " JOIN NCMConfigFile f ON f.FILE_ID = v.FILE_ID JOIN NCMResourceConfigFile r ON r.FILE_ID = f.FILE_ID"
						+ " JOIN NCMDevices d ON d.RESOURCEID = r.RESOURCEID LEFT JOIN NCMConfigFileBaselineVersion b ON b.FILE_ID = f.FILE_ID WHERE v.VERSION_ID = ?")) {
			ps.setLong(1, versionId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					LOGGER.log(Level.FINE, "Version {0} is gone; no change to tell", versionId);
					return;
				}
				resourceId = rs.getLong(1);
				fileType = rs.getString(2);
				fileId = rs.getLong(3);
				resourceName = rs.getString(4);
				// getObject keeps a missing baseline as null, where getLong would give 0.
				baselineId = (Long) rs.getObject(5);
			}
			// Only change type 1 is unauthorized; any other value, null included, counts as
			// authorized.
			boolean unauthorized = Integer.valueOf(1).equals(changeType);
			String kind = unauthorized ? "unauthorized" : "authorized";
			// E.g. "Running configuration changed to version 5 by user1 (authorized; backed up by
			// user2: nightly)".
			String change = fileType + " configuration changed to version " + versionNo + " by " + (changedBy == null ? "an unknown user" : changedBy)
					+ " (" + kind + "; backed up by " + backedupBy + (annotation == null ? "" : ": " + annotation) + ")";
			LOGGER.log(Level.INFO, "Resource {0}: {1}", new Object[] {resourceId, change});
			for (Object ruleId : ChangeManagementUtil.getInstance().getRulesForResource(resourceId)) {
				// The rule must be active, and its condition and change type must be 1, null, or
				// the value set for this change.
				try (PreparedStatement rule = c.prepareStatement("SELECT RULE_NAME FROM NCMChangeMgmtRule WHERE RULE_ID = ? AND STATUS"
						+ " AND COALESCE(CONDITION_ID, 1) IN (1, ?) AND COALESCE(CHANGE_TYPE_ID, 1) IN (1, ?)")) {
					rule.setLong(1, ((Number) ruleId).longValue());
					// Every file type other than Startup counts as running (2), so a rule of
					// CONDITION 2 fires for any such file.
					rule.setLong(2, "Startup".equalsIgnoreCase(fileType) ? 3L : 2L);
					rule.setLong(3, unauthorized ? 3L : 2L);
					try (ResultSet rs = rule.executeQuery()) {
						if (rs.next()) {
							// One audit entry per rule that fires, under the name of whoever
							// backed the version up.
							NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Change Management", "INFO", backedupBy, "Rule " + rs.getString(1) + ": " + change);
							carryOutActions(((Number) ruleId).longValue(), rs.getString(1), change, kind);
						}
					}
				}
			}
		}
	}

	/** Carries out the rule's actions; one that fails is logged and the others still run. */
	private void carryOutActions(long ruleId, String ruleName, String change, String kind) throws Exception {
		// A failed trap is logged and the next trap is still sent.
		for (Object[] trap : actions("NCMCMTrapActionInfo", "HOST_IP, PORT, COMMUNITY", ruleId)) {
			try {
				SendTrapUtil.getInstance().sendConfigChangeTrap((String) trap[0], ((Number) trap[1]).intValue(), (String) trap[2], resourceName,
						RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId), fileType, changedBy == null ? "" : changedBy, kind, versionId, fileId);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Rule " + ruleName + ": no trap to " + trap[0], e);
			}
		}
		for (Object[] rollback : actions("NCMCMRollbackActionInfo", "ROLLBACK_TYPE", ruleId)) {
			// BASELINE rolls back to the file's baseline; any other ROLLBACK_TYPE rolls back to
			// the version before this one.
			Long target = "BASELINE".equalsIgnoreCase((String) rollback[0]) ? baselineId : previousVersionId();
			// With no target, or when the target is this very version, there is nothing to roll
			// back to.
			if (target != null && !target.equals(versionId)) {
				// Not run now: the upload waits for the transaction begun in run to complete.
				DataAccess.getTransactionManager().getTransaction().registerSynchronization(new RollbackSyncInterface(resourceId, target, fileType));
			}
		}
		for (Object[] mail : actions("NCMCMEmailActionInfo", "NCM_INPUT_ID, APPEND_DIFF", ruleId)) {
			try {
				// An input id without an NCM_Email_Task_Input row throws at get(0); this is logged
				// below and the other mails are still sent.
				Object[] input = ConfigBackupUtil.query("SELECT FROM_ADDRESS, SUBJECT, MESSAGE FROM NCM_Email_Task_Input WHERE NCM_INPUT_ID = ?", mail[0]).get(0);
				ArrayList to = new ArrayList();
				for (Object[] address : ConfigBackupUtil.query("SELECT NCM_TO_ADDRESS FROM NCM_To_Address WHERE NCM_INPUT_ID = ?", mail[0])) {
					to.add(address[0]);
				}
				// The input's own message, when set, comes first, followed by a line break. The
				// generated line is HTML-encoded.
				String message = (input[2] == null ? "" : input[2] + "<br>") + IAMEncoder.encodeHTML(resourceName + ": rule " + ruleName + ": " + change);
				Long previous = previousVersionId();
				// A diff is added only with APPEND_DIFF true and an earlier version to compare, so
				// a first version never gets one.
				if (Boolean.TRUE.equals(mail[1]) && previous != null) {
					VersionUtils versions = VersionUtils.getInstance();
					String personality = NCMServerUtil.getPersonality(resourceId);
					HashMap diff = VersionUtils.getContextSpecificDiff(VersionUtils.getDiff(versions.getFileContentsForVersionId(previous),
							versions.getFileContentsForVersionId(versionId)), personality);
					// Encoded, then wrapped in pre so the diff keeps its line layout in the mail.
					message += "<pre>" + IAMEncoder.encodeHTML(VersionUtils.getDiffInTextFormat(diff).toString()) + "</pre>";
				}
				// The default sender and a "Change Management: <rule>" subject fill in where the
				// input leaves them null.
				String from = input[0] != null ? (String) input[0] : NCMClientUtil.getInstance().getDefaultFromAddress();
				EmailReportUtil.getInstance().sendEmail(from, to, null, input[1] != null ? (String) input[1] : "Change Management: " + ruleName, message, null);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Rule " + ruleName + ": no mail of input " + mail[0], e);
			}
		}
		// PRI 13 is facility 1 (user) × 8 + severity 5 (notice).
		for (Object[] syslog : actions("NCMCMSendSyslogActionInfo", "HOST_IP, PORT", ruleId)) {
			// facility user, severity notice
			byte[] text = ("<13>NCM: " + resourceName + ": rule " + ruleName + ": " + change).getBytes(StandardCharsets.UTF_8);
			// A fresh UDP socket per message. A successful send does not mean the message was
			// delivered.
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.send(new DatagramPacket(text, text.length, InetAddress.getByName((String) syslog[0]), ((Number) syslog[1]).intValue()));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Rule " + ruleName + ": no syslog message to " + syslog[0], e);
			}
		}
	}

	private Long previousVersionId() throws Exception {
		// Looked up again on every call.
		return SelectQueryUtils.getInstance(NCMLookupUtil.getInstance().getPersistence()).getPreviousVersionId(versionId);
	}

	/** The settings (columns) of the rule's actions of one kind: the rows of its action table that NCMCMActions lists. */
	private static List<Object[]> actions(String table, String columns, long ruleId) throws Exception {
		// Only action rows that NCMCMActions also lists for the rule are kept. They come in
		// ACTION_ID order, so actions of one kind run in that order.
		return ConfigBackupUtil.query("SELECT " + columns + " FROM " + table + " i JOIN NCMCMActions a ON a.RULE_ID = i.RULE_ID AND a.ACTION_ID = i.ACTION_ID"
				+ " WHERE i.RULE_ID = ? ORDER BY i.ACTION_ID", ruleId);
	}
}

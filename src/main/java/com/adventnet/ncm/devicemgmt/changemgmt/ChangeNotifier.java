package com.adventnet.ncm.devicemgmt.changemgmt;

import com.adventnet.ncm.devicemgmt.audit.NCMAudit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells of a configuration change once its version is checked in (run a while after, see VersionUtils): each active
 * change management rule (NCMChangeMgmtRule, STATUS true) mapped to the device or one of its groups gets an audit
 * entry "Change Management" of the device naming the rule, the file, the version, who changed it and whether the
 * change was authorized.
 */
public class ChangeNotifier implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(ChangeNotifier.class.getName());
	private final Long versionId;
	private final Integer versionNo;
	private final String changedBy;
	private final String backedupBy;
	private final String annotation;
	private final Integer changeType;

	public ChangeNotifier(Long versionId, Integer versionNo, String changedBy, String backedupBy, String annotation, Integer changeType) {
		this.versionId = versionId;
		this.versionNo = versionNo;
		this.changedBy = changedBy;
		this.backedupBy = backedupBy;
		this.annotation = annotation;
		this.changeType = changeType;
	}

	public void run() {
		try (Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT r.RESOURCEID, f.FILE_TYPE FROM NCMConfigFileVersion v JOIN NCMConfigFile f ON f.FILE_ID = v.FILE_ID"
						+ " JOIN NCMResourceConfigFile r ON r.FILE_ID = f.FILE_ID WHERE v.VERSION_ID = ?")) {
			ps.setLong(1, versionId);
			Long resourceId;
			String fileType;
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					LOGGER.log(Level.FINE, "Version {0} is gone; no change to tell", versionId);
					return;
				}
				resourceId = rs.getLong(1);
				fileType = rs.getString(2);
			}
			String kind = Integer.valueOf(1).equals(changeType) ? "unauthorized" : "authorized";
			String change = fileType + " configuration changed to version " + versionNo + " by " + (changedBy == null ? "an unknown user" : changedBy)
					+ " (" + kind + "; backed up by " + backedupBy + (annotation == null ? "" : ": " + annotation) + ")";
			LOGGER.log(Level.INFO, "Resource {0}: {1}", new Object[] {resourceId, change});
			for (Object ruleId : ChangeManagementUtil.getInstance().getRulesForResource(resourceId)) {
				try (PreparedStatement rule = c.prepareStatement("SELECT RULE_NAME FROM NCMChangeMgmtRule WHERE RULE_ID = ? AND STATUS")) {
					rule.setLong(1, ((Number) ruleId).longValue());
					try (ResultSet rs = rule.executeQuery()) {
						if (rs.next()) {
							NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Change Management", "INFO", backedupBy, "Rule " + rs.getString(1) + ": " + change);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot tell the change of version " + versionId, e);
		}
	}
}

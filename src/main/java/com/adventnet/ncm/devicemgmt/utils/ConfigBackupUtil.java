package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMTaskNotifier;
import com.adventnet.ncm.devicemgmt.task.NCMDownloadConfigTask;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuration backups of devices for DeviceMgmtUtils: each file type the device backs up (the operations
 * BackupRunningConfig, BackupStartupConfig) is fetched through NCMDownloadConfigTask and checked in as a new version
 * when it differs from the last one; the operation's state, the device's backup state and an audit entry per file with
 * the device's transcript. Also the device operations run as ConfigExecutionTask on the task engine (script
 * execution of configlets), the file exchange of TFTP operations and the device checks of scheduled backups.
 */
public class ConfigBackupUtil {

	private static final Logger LOGGER = Logger.getLogger(ConfigBackupUtil.class.getName());
	private static final ConfigBackupUtil INSTANCE = new ConfigBackupUtil();
	/**
	 * The order here is the order of fetches, audits and the parts of AUDIT_MSG. Each entry must
	 * form an operation name ("Backup" + type + "Config") that getSupportedOperations can return.
	 */
	static final String[] FILE_TYPES = new String[] {"Running", "Startup"};
	/**
	 * Resolved under NCMServerUtil.SERVER_HOME, not the working directory.
	 */
	static final String TFTP_DIR = "tftp_files";

	public static ConfigBackupUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Backs up the device's configurations. The info map (when given) gets PERSONALITY, VERSION_ID_MAP (file type to
	 * the new VERSION_ID, only when a configuration changed) and AUDIT_MSG (what the audit says). The operation ends as
	 * SUCCESS, or FAILURE when a file could not be fetched or the device backs up none (NCMException 10008); a failure
	 * is thrown as NCMException after it is recorded.
	 */
	public void backup(Long resourceId, String userName, String changedBy, String annotation, HashMap info) throws NCMException {
		DeviceMgmtUtils utils = DeviceMgmtUtils.getInstance();
		ConfigUploadUtil uploads = ConfigUploadUtil.getInstance();
		String personality = NCMServerUtil.getPersonality(resourceId);
		LinkedHashMap versions = new LinkedHashMap();
		List<String> messages = new ArrayList<String>();
		NCMException failure = null;
		try {
			// The device must have an NCMDevices row. A missing one fails with 10008 before
			// anything is marked in progress, yet the operation is still ended as FAILURE below.
			DataObject resourcesDO = persistence().get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
			if (resourcesDO.isEmpty()) {
				throw new NCMException("No device " + resourceId, Integer.valueOf(10008));
			}
			// Read before the device is marked in progress. An error here is caught below, and the
			// operation still ends as FAILURE.
			List supported = uploads.getSupportedOperations(resourceId);
			utils.setInprogressStatusForOperation(new Long[] {resourceId}, userName, "Backup");
			String fileFormat = fileFormat(resourceId);
			for (String fileType : FILE_TYPES) {
				String operationName = "Backup" + fileType + "Config";
				if (!supported.contains(operationName)) {
					continue;
				}
				String auditName = "Backup " + fileType;
				// Cleared before every fetch, so each file's audit carries only the transcript
				// gathered since, not that of the previous file.
				uploads.deleteExecutionInfo(resourceId);
				String status = "SUCCESS", message;
				try {
					byte[] content = new NCMDownloadConfigTask().backup(resourcesDO, operationName, personality);
					DataObject version = VersionUtils.getInstance().checkInNewVersionIfFileDiffers(resourceId, fileType, fileFormat, userName, changedBy,
							annotation, content);
					// A null result, or one without an NCMVersion row, means the content equals
					// the last version, so no VERSION_ID is recorded for that type.
					if (version != null && version.containsTable("NCMVersion")) {
						versions.put(fileType, version.getFirstValue("NCMVersion", "VERSION_ID"));
						message = fileType + " configuration backed up as version " + version.getFirstValue("NCMVersion", "VERSION_NO");
					} else {
						message = fileType + " configuration not changed";
					}
				} catch (Exception e) {
					LOGGER.log(Level.INFO, operationName + " failed on resource " + resourceId, e);
					status = "FAILURE";
					message = "Backup of the " + fileType + " configuration failed: " + rootMessage(e);
					// Only the first failure is kept as the cause; the other file types are still
					// fetched and audited. An NCMException is kept as it is, so its error code
					// survives.
					failure = failure != null ? failure : e instanceof NCMException ? (NCMException) e : new NCMException(message, e);
				}
				messages.add(message);
				// Every attempted file gets its own audit, failed ones included.
				NCMAudit.getInstance().addOperationAuditRecord(resourceId, auditName, status, userName, message, uploads.transcript(resourceId));
			}
			// Empty only when the device supports neither backup operation.
			if (messages.isEmpty()) {
				throw new NCMException("Device " + resourceId + " does not support configuration backup", Integer.valueOf(10008));
			}
		} catch (NCMException e) {
			failure = e;
			messages.add(e.getMessage());
		} catch (Exception e) {
			failure = new NCMException("Backup of resource " + resourceId + " failed", e);
			messages.add("Backup failed: " + rootMessage(e));
		}
		// One failed file type makes the whole operation FAILURE, even when the other type was
		// backed up.
		String status = failure == null ? "SUCCESS" : "FAILURE";
		// E.g. "Running configuration backed up as version 4; Startup configuration not changed".
		String message = String.join("; ", messages);
		// Errors while recording the state are only logged, so they never replace the backup's own
		// outcome.
		try {
			utils.setOperationStatus_WorkOnSameThread(resourceId, NCMServerUtil.getDisplayNameOfOperationType("Backup"), status, userName, "MAIN_OPERATION");
			// A PostgreSQL upsert with one row per device, so RESOURCEID needs a unique or primary
			// key. The quotes keep the column name timestamp as written.
			update("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS, \"timestamp\") VALUES (?, ?, ?)"
					+ " ON CONFLICT (RESOURCEID) DO UPDATE SET BACKUP_STATUS = EXCLUDED.BACKUP_STATUS, \"timestamp\" = EXCLUDED.\"timestamp\"",
					resourceId, status, System.currentTimeMillis());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot record the backup state of resource " + resourceId, e);
		}
		// Filled before the failure is thrown, so callers still get the audit message and any
		// versions checked in before the failure.
		if (info != null) {
			info.put("PERSONALITY", personality);
			info.put("VERSION_ID_MAP", versions.isEmpty() ? null : versions);
			info.put("AUDIT_MSG", message);
		}
		if (failure != null) {
			throw new NCMException(message, failure);
		}
	}

	/** The device's config file format (NCMConfigFileFormat of its personality and model), Text when none is set. */
	public String fileFormat(Long resourceId) throws Exception {
		Object format = DeviceMgmtUtils.getInstance().getFileFormatDO(resourceId).getFirstValue("NCMConfigFileFormat", "FILEFORMAT");
		return format == null ? VersionUtils.FILEFORMATTEXT : (String) format;
	}

	/**
	 * The user input of an operation whose file travels by TFTP: a fresh file under tftp_files of the server home
	 * (ABSOLUTE_FILE_NAME, and FILE_NAME as the device names it), the address devices reach this server at
	 * (TFTP_SERVER_IP) and the device's file format (fileFormat).
	 */
	public HashMap getUserInputProperties(Long resourceId) throws Exception {
		File dir = new File(NCMServerUtil.SERVER_HOME, TFTP_DIR);
		// An existing directory is used as it is; only a missing one is created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// createTempFile makes an empty file with a unique name, e.g. "config_42_", a generated
		// part, then ".cfg". Runs on the same device therefore never share a file.
		File file = File.createTempFile("config_" + resourceId + "_", ".cfg", dir);
		HashMap input = new HashMap();
		input.put("ABSOLUTE_FILE_NAME", file.getAbsolutePath());
		// The bare name, relative to tftp_files; ABSOLUTE_FILE_NAME is the same file on this
		// server.
		input.put("FILE_NAME", file.getName());
		input.put("TFTP_SERVER_IP", NCMServerUtil.getServerIPAddress());
		input.put("fileFormat", fileFormat(resourceId));
		return input;
	}

	/**
	 * Whether the device has put the file: FILE_UPLOADED once it is not empty, FULL_CONTENT_UPLOADED once its length
	 * stays the same for half a second; waits up to ncm.tftp.upload.wait.seconds (10) for both.
	 */
	public HashMap checkFileUpload(RandomAccessFile file) throws IOException, InterruptedException {
		// Seconds are turned into milliseconds: the default 10 gives a 10000 ms deadline, about 20
		// polls of 500 ms. A non-numeric property throws NumberFormatException.
		long deadline = System.currentTimeMillis() + Long.parseLong(SystemProperties.getInstance().get("ncm.tftp.upload.wait.seconds", "10")) * 1000L;
		long length = file.length();
		boolean stable = false;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(500L);
			long now = file.length();
			// The length read before the first sleep counts as the first reading, so a file
			// already complete passes after one poll. An empty file never counts as stable.
			stable = now == length && now > 0;
			if (stable) {
				break;
			}
			length = now;
		}
		HashMap result = new HashMap();
		// Read again after the loop. On timeout the file can hold content while
		// FULL_CONTENT_UPLOADED stays false.
		result.put("FILE_UPLOADED", Boolean.valueOf(file.length() > 0));
		result.put("FULL_CONTENT_UPLOADED", Boolean.valueOf(stable));
		return result;
	}

	/**
	 * The devices of a scheduled backup that can be backed up now: managed ones whose credentials are valid
	 * (NCMCredentialValidity not false) and that have no operation in progress.
	 */
	public Long[] performStatusCheckForScheduleBackup(Long[] resourceIds) {
		List<Long> passed = new ArrayList<Long>();
		for (Long id : resourceIds) {
			try {
				// Throws for a missing, unmanaged or busy device; the catch below then leaves it
				// out.
				DeviceMgmtUtils.getInstance().performStatusCheck(id);
				Object valid = persistence().get("NCMCredentialValidity", new Criteria(new Column("NCMCredentialValidity", "RESOURCEID"), id, 0))
						.getFirstValue("NCMCredentialValidity", "VALIDITY");
				// A device without an NCMCredentialValidity row reads null and is kept; only an
				// explicit false leaves it out.
				if (Boolean.FALSE.equals(valid)) {
					LOGGER.log(Level.INFO, "Device {0} left out of the scheduled backup: invalid credentials", id);
					continue;
				}
				passed.add(id);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Device {0} left out of the scheduled backup: {1}", new Object[] {id, e.getMessage()});
			}
		}
		// Keeps the input order; an empty input gives an empty array.
		return passed.toArray(new Long[passed.size()]);
	}

	/** The state of the device's last operation (NCMOperationStateHolder.OPERATIONSTATUS); empty when it has none. */
	public String getDeviceStatus(Long resourceId) {
		try {
			Object status = persistence().get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceId, 0))
					.getFirstValue("NCMOperationStateHolder", "OPERATIONSTATUS");
			// A read error also gives the empty string, so callers cannot tell it from a device
			// without a row.
			return status == null ? "" : (String) status;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the state of resource " + resourceId, e);
			return "";
		}
	}

	/**
	 * Runs the commands of userInput CommandToExecute on the device as ConfigExecutionTask (ScriptExecution, with a
	 * backup before and after when backupEnabled) on the task engine's configuration pool. A device that is not free
	 * (not managed, or busy) is not run: its entry of the bulk execution becomes REJECTED with a FAILURE audit.
	 * Otherwise the run ends the operation, audits "Script Execution" with the device's answers and marks its entry of
	 * the bulk execution COMPLETED; the bulk execution is COMPLETED once none of its devices is in progress.
	 */
	public void scriptExecuteAction(Long resourceId, String userName, String changedBy, HashMap userInput, boolean backupEnabled, Long bulkExecutionId) {
		String operation = "ScriptExecution";
		String auditName = NCMServerUtil.getDisplayNameOfOperationType(operation);
		DeviceMgmtUtils utils = DeviceMgmtUtils.getInstance();
		try {
			// If either step fails, the device's bulk entry is rejected, nothing is queued and no
			// transcript is attached.
			utils.performStatusCheck(resourceId);
			utils.setInprogressStatusForOperation(new Long[] {resourceId}, userName, auditName);
		} catch (Exception e) {
			Long auditId = NCMAudit.getInstance().addOperationAudit(resourceId, auditName, "FAILURE", userName, "Not executed: " + e.getMessage(), null);
			endBulkEntry(bulkExecutionId, resourceId, "REJECTED", auditId);
			return;
		}
		HashMap details = new HashMap();
		details.put("OPERATIONTYPE", operation);
		details.put("RESOURCEID", resourceId);
		details.put("USERNAME", userName);
		details.put("CHANGEDBY", changedBy);
		details.put("CONFIG_USER_INPUT", userInput);
		details.put("BACKUP_ENABLED", Boolean.valueOf(backupEnabled));
		details.put("BULKEXECUTIONID", bulkExecutionId);
		// The notifier reads ERRORCODE and PARTIAL_CONFIGURATION from this same details map after
		// the task has run, so the task must report through it.
		details.put("TaskNotifier", new NCMTaskNotifier() {
			public void postTaskExecution(TaskContext ctx) {
				// Only an ERRORCODE of -1 counts as success; a missing code is a failure.
				boolean success = Integer.valueOf(-1).equals(details.get("ERRORCODE"));
				String status = success ? "SUCCESS" : "FAILURE";
				String message = success ? "Script executed" : Boolean.TRUE.equals(details.get("PARTIAL_CONFIGURATION"))
						? "Script execution failed. Partial Configuration uploaded." : "Script execution failed";
				try {
					// An error while ending the operation is only logged, so the audit and the
					// bulk entry are still written.
					utils.setOperationStatus_WorkOnSameThread(resourceId, auditName, status, userName, "MAIN_OPERATION");
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Cannot end the script execution on resource " + resourceId, e);
				}
				Long auditId = NCMAudit.getInstance().addOperationAudit(resourceId, auditName, status, userName, message,
						ConfigUploadUtil.getInstance().transcript(resourceId));
				// COMPLETED even on failure; the outcome is in the audit the entry points to.
				endBulkEntry(bulkExecutionId, resourceId, "COMPLETED", auditId);
			}
		});
		// Asynchronous: this method returns before the commands run, and the device stays
		// INPROGRESS until the notifier ends it.
		NCMTaskEngine.getInstance().executeAsynchronously("ConfigExecutionTask", 0L, null, null, 0, details, "configthreadpool");
	}

	/** Ends the device's entry of the bulk execution, and the bulk execution once none of its entries is in progress. */
	public void endBulkEntry(Long bulkExecutionId, Long resourceId, String status, Long auditId) {
		// A null id means the run is not part of a bulk execution.
		if (bulkExecutionId == null) {
			return;
		}
		try {
			// The entry is updated first, so the NOT EXISTS below already sees it as finished.
			update("UPDATE NCMBulkExecutionStatus SET STATUS = ?, AUDIT_ID = ? WHERE EXECUTION_ID = ? AND RESOURCEID = ?", status, auditId, bulkExecutionId, resourceId);
			// Only an INPROGRESS bulk execution is completed, so a later finishing entry does not
			// move END_TIME. Each update runs on its own connection.
			update("UPDATE NCMBulkExecution SET STATUS = 'COMPLETED', END_TIME = ? WHERE EXECUTION_ID = ? AND STATUS = 'INPROGRESS'"
					+ " AND NOT EXISTS (SELECT 1 FROM NCMBulkExecutionStatus s WHERE s.EXECUTION_ID = NCMBulkExecution.EXECUTION_ID AND s.STATUS = 'INPROGRESS')",
					System.currentTimeMillis(), bulkExecutionId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot end the entry of resource " + resourceId + " of bulk execution " + bulkExecutionId, e);
		}
	}

	/** The name of the configlet run by the bulk execution (NCMScriptExecution.TEMPLATE_NAME); null for none. */
	public String getScriptExecutionTemplateName(Long bulkExecutionId) throws Exception {
		List<Object[]> rows = query("SELECT TEMPLATE_NAME FROM NCMScriptExecution WHERE EXECUTION_ID = ?", bulkExecutionId);
		// With several rows, the first one read is returned.
		return rows.isEmpty() ? null : (String) rows.get(0)[0];
	}

	/**
	 * The status (SUCCESS, FAILURE) of the last finished script execution of the configlet (templateName of the map)
	 * on the device; empty when it never ran there.
	 */
	public String getPrevScriptExeStatus(HashMap map, Long resourceId, String operationType) throws Exception {
		// Audits are stored under the operation's display name, so operationType is converted. The
		// highest OPERATION_AUDIT_ID counts as the last run. A null map binds a null template
		// name, which matches no row.
		List<Object[]> rows = query("SELECT a.OPERATIONSTATUS FROM NCMBulkExecutionStatus s JOIN NCMScriptExecution e ON e.EXECUTION_ID = s.EXECUTION_ID"
				+ " JOIN NCMOperationAudit a ON a.OPERATION_AUDIT_ID = s.AUDIT_ID WHERE s.RESOURCEID = ? AND e.TEMPLATE_NAME = ? AND a.OPERATIONNAME = ?"
				+ " ORDER BY a.OPERATION_AUDIT_ID DESC LIMIT 1", resourceId, map == null ? null : map.get("templateName"),
				NCMServerUtil.getDisplayNameOfOperationType(operationType));
		return rows.isEmpty() || rows.get(0)[0] == null ? "" : (String) rows.get(0)[0];
	}

	/**
	 * Arguments bind in order to the 1-based placeholders. Each call takes its own connection and
	 * closes it, the statement first.
	 */
	static void update(String sql, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Reads all rows into memory, each as an array of column values by position.
	 */
	public static List<Object[]> query(String sql, Object... args) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	static String rootMessage(Throwable e) {
		// Walks to the innermost cause; the self-check stops at a cause that names itself. A null
		// message falls back to toString.
		while (e.getCause() != null && e.getCause() != e) {
			e = e.getCause();
		}
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private static Persistence persistence() {
		return NCMLookupUtil.getInstance().getPersistence();
	}
}

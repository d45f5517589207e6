package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.task.NCMDownloadConfigTask;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Entry point for device management. It delegates backups and TFTP checks to ConfigBackupUtil,
 * uploads and supported operations to ConfigUploadUtil, and syslog change tracking to
 * SyslogChangeTrackingUtil. It keeps the status checks, operation states, transactions and licence
 * checks itself. One shared instance is reached through getInstance.
 */
public class DeviceMgmtUtils {

	private static final DeviceMgmtUtils INSTANCE = new DeviceMgmtUtils();

	public DeviceMgmtUtils() {
	}

	public static DeviceMgmtUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Backs up the device's Running and Startup configurations, each checked in as a new version when it changed (see
	 * ConfigBackupUtil.backup); the info map gets PERSONALITY, VERSION_ID_MAP and AUDIT_MSG. Throws NCMException when
	 * the backup failed.
	 */
	public void backupConfiguration(Long resourceId, String userName, String changedBy, String annotation, HashMap info) throws NCMException {
		ConfigBackupUtil.getInstance().backup(resourceId, userName, changedBy, annotation, info);
	}

	public void backupConfiguration(Long resourceId, String userName, String changedBy, String annotation) throws NCMException {
		ConfigBackupUtil.getInstance().backup(resourceId, userName, changedBy, annotation, null);
	}

	/**
	 * Starts a transaction of the host's transaction manager on this thread.
	 */
	public void beginTransaction() throws Exception {
		// Under JTA, begin fails when the thread already has a transaction. End each one with
		// commitTransaction or rollbackTransaction.
		DataAccess.getTransactionManager().begin();
	}

	/** Whether the device has put the TFTP file: FILE_UPLOADED and FULL_CONTENT_UPLOADED (see ConfigBackupUtil). */
	public HashMap checkFileUpload(RandomAccessFile file) throws Exception {
		return ConfigBackupUtil.getInstance().checkFileUpload(file);
	}

	/** True when the version's device supports uploading it as its own file type (Running or Startup). */
	public boolean checkUploadSupported(Long versionId) throws Exception {
		return ConfigUploadUtil.getInstance().checkUploadSupported(versionId);
	}

	/**
	 * Commits the thread's transaction; its registered synchronizations then run.
	 */
	public void commitTransaction() throws Exception {
		DataAccess.getTransactionManager().commit();
	}

	/** Enables or disables (the operation) configuration change tracking through syslog on the device. */
	public void configureForSyslogChangeTraking(Long resourceId, String loginName, String changedBy, String operationName, HashMap userInput) throws Exception {
		SyslogChangeTrackingUtil.getInstance().configure(resourceId, loginName, changedBy, operationName, userInput);
	}

	/** Forgets the transcript of the device's last operation. */
	public void deleteExecutionInfo(Long resourceId) {
		ConfigUploadUtil.getInstance().deleteExecutionInfo(resourceId);
	}

	/**
	 * Licence check before count more devices are managed: without a licence none may be, and the
	 * NCMException carries 10004 (ncm.LicenseCheckFailure).
	 */
	public void doLC(int count) throws NCMException {
		// Only the presence of a licence object is checked; count appears only in the message.
		if (LicenseFrameWorkAPI.getInstance().getLicenseObject() == null) {
			throw new NCMException("No licence to manage " + count + " more device(s)", Integer.valueOf(10004));
		}
	}

	/** The state of the device's last operation (e.g. INPROGRESS, SUCCESS, INTERRUPTED); empty when it has none. */
	public String getDeviceStatus(Long resourceId) {
		return ConfigBackupUtil.getInstance().getDeviceStatus(resourceId);
	}

	/**
	 * The config file formats (NCMConfigFileFormat) of the device's personality that fit its model:
	 * the row of its model first, then the personality's row without a model; empty when none fits.
	 */
	public DataObject getFileFormatDO(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileFormat"));
		sq.addSelectColumn(new Column("NCMConfigFileFormat", "*"));
		String[] personality = new String[] { "PERSONALITYID" };
		String[] template = new String[] { "DEVICETEMPLATEID" };
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMConfigFileFormat", "NCMDevicePersonality", personality, personality, 2));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMResourcesInfo", template, template, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMResource", res, res, 2));
		Column model = new Column("NCMConfigFileFormat", "MODEL");
		// A row fits when its MODEL equals the device's model or is null, the personality's
		// default for every model.
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0)
				.and(new Criteria(model, new Column("NCMResource", "MODEL"), 0)
						.or(new Criteria(model, null, 0))));
		// Sorting ascending on MODEL puts the device's model before the default row where NULLs
		// sort last, as in PostgreSQL. fileFormat and pollDeviceAPIC take the first row.
		sq.addSortColumn(new SortColumn(model, true));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/** The basic uploads (UploadRunningConfig, UploadStartupConfig) the device does not support. */
	public List getNotSupportedBasicUploadOperations(Long resourceId) throws Exception {
		return ConfigUploadUtil.getInstance().getNotSupportedBasicUploadOperations(resourceId);
	}

	/** The names of the operations the device supports (its own and its protocol combination's). */
	public List getSupportedOperations(Long resourceId) throws Exception {
		return ConfigUploadUtil.getInstance().getSupportedOperations(resourceId);
	}

	/** The file type a draft is uploaded as: that of the version it was drafted from, else Running. */
	public String getUploadAsOptionForDraft(Long draftId) throws Exception {
		return ConfigUploadUtil.getInstance().getUploadAsOptionForDraft(draftId);
	}

	/** The file type (Running or Startup) the version is uploaded as: its own. */
	public String getUploadAsOptionForVersion(Long versionId) throws Exception {
		return (String) ConfigUploadUtil.getInstance().getVersionFile(versionId)[0];
	}

	/** The user input of a TFTP file operation: ABSOLUTE_FILE_NAME, FILE_NAME, TFTP_SERVER_IP, fileFormat (see ConfigBackupUtil). */
	public HashMap getUserInputProperties(Long resourceId) throws Exception {
		return ConfigBackupUtil.getInstance().getUserInputProperties(resourceId);
	}

	/**
	 * Locks the device's row (NCMDevices, SELECT ... FOR UPDATE) for the thread's transaction, so
	 * that operations on the same device in other transactions wait for it; outside a transaction
	 * the lock ends with the statement.
	 */
	public void lockResources(Long resourceId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT RESOURCEID FROM NCMDevices WHERE RESOURCEID = ? FOR UPDATE")) {
			// A null id throws NullPointerException when unboxed. The rows are never read; only
			// the lock matters.
			ps.setLong(1, resourceId);
			ps.executeQuery().close();
		}
	}

	/** Throws NCMException 10005 when one of the devices was never backed up. */
	public void performBaselineAvailabilityCheck(List resourceIds) throws Exception {
		ConfigUploadUtil.getInstance().performBaselineAvailabilityCheck(resourceIds);
	}

	/**
	 * Checks that devices can take an operation now: existing (else NCMException 10008), managed (else 10002) and
	 * without an operation in progress (else 10003). A single id answers itself or throws; an array (Long[] or
	 * long[]) or list answers the same kind holding the devices that pass, and throws the first failure when none
	 * passes.
	 */
	public <T> T performStatusCheck(Object resources) throws NCMException {
		// A single id throws on failure instead of being left out.
		if (resources instanceof Long) {
			checkStatus((Long) resources);
			return (T) resources;
		}
		List<Long> ids = new ArrayList<Long>();
		// Other kinds of input (e.g. a String id) match no branch and give an empty list, with no
		// device checked.
		if (resources instanceof long[]) {
			for (long id : (long[]) resources) {
				ids.add(id);
			}
		} else if (resources instanceof Object[]) {
			for (Object id : (Object[]) resources) {
				// Elements go through their string form, so Integer or String ids work. A
				// non-number throws NumberFormatException, not NCMException.
				ids.add(Long.valueOf(String.valueOf(id)));
			}
		} else if (resources instanceof Collection) {
			for (Object id : (Collection) resources) {
				ids.add(Long.valueOf(String.valueOf(id)));
			}
		}
		List<Long> passed = new ArrayList<Long>();
		NCMException first = null;
		for (Long id : ids) {
			try {
				checkStatus(id);
				passed.add(id);
			} catch (NCMException e) {
				Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.INFO, "Device {0} left out: {1}", new Object[] {id, e.getMessage()});
				first = first == null ? e : first;
			}
		}
		// While at least one device passes, the failing ones are only logged. An empty input gives
		// an empty result without throwing.
		if (passed.isEmpty() && first != null) {
			throw first;
		}
		if (resources instanceof long[]) {
			long[] arr = new long[passed.size()];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = passed.get(i);
			}
			return (T) arr;
		}
		// Any object array comes back as a Long[], whatever its element type.
		if (resources instanceof Object[]) {
			return (T) passed.toArray(new Long[passed.size()]);
		}
		// A collection comes back as a new ArrayList.
		return (T) passed;
	}

	private void checkStatus(Long resourceId) throws NCMException {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Column resCol = new Column("ManagedStateHolder", "RESOURCEID");
			// The checks run in order: no ManagedStateHolder row is 10008, MANAGED false is 10002,
			// then an INPROGRESS state is 10003. A device without a state row counts as free.
			Object managed = persistence.get("ManagedStateHolder", new Criteria(resCol, resourceId, 0)).getFirstValue("ManagedStateHolder", "MANAGED");
			if (managed == null) {
				throw new NCMException("No device " + resourceId, 10008);
			}
			if (Boolean.FALSE.equals(managed)) {
				throw new NCMException("Device " + resourceId + " is not managed", 10002);
			}
			resCol = new Column("NCMOperationStateHolder", "RESOURCEID");
			Object status = persistence.get("NCMOperationStateHolder", new Criteria(resCol, resourceId, 0)).getFirstValue("NCMOperationStateHolder", "OPERATIONSTATUS");
			if ("INPROGRESS".equals(status)) {
				throw new NCMException("An operation is in progress on device " + resourceId, 10003);
			}
		} catch (NCMException e) {
			throw e;
		} catch (Exception e) {
			throw new NCMException("Cannot read the state of device " + resourceId, e);
		}
	}

	/** The devices of a scheduled backup that can be backed up now (managed, valid credentials, not busy). */
	public Long[] performStatusCheckForScheduleBackup(Long[] resourceIds) {
		return ConfigBackupUtil.getInstance().performStatusCheckForScheduleBackup(resourceIds);
	}

	/**
	 * Checks in the configuration a Cisco APIC (or F5) exported to NCM's SCP folder as the device's
	 * running configuration: the files of the exported archive (tar, gzip'ed or not; any other file
	 * as it is) one after the other, each after a "# name" line, in name order. A version is added
	 * only when the content differs from the last one. The outcome is audited as "Backup Running" by
	 * the user, and the file is removed once read.
	 */
	public void pollDeviceAPIC(Long resourceId, String fileName, String user) {
		Logger logger = Logger.getLogger(DeviceMgmtUtils.class.getName());
		File file = new File(fileName);
		try {
			byte[] content = readExportedConfiguration(file);
			// With no format row, the format falls back to TEXT.
			String fileFormat = (String) getFileFormatDO(resourceId).getFirstValue("NCMConfigFileFormat", "FILEFORMAT");
			DataObject version = VersionUtils.getInstance().checkInNewVersionIfFileDiffers(resourceId, "Running",
					fileFormat != null ? fileFormat : "TEXT", user, user, "Exported by the device: " + file.getName(), content);
			// A null or empty result means the content equals the last version.
			String message = version == null || version.isEmpty() ? "Configuration not changed" : "Configuration backed up";
			NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Backup Running", "SUCCESS", user, message);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to check in the exported configuration " + fileName + " of resource " + resourceId, e);
			NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Backup Running", "FAILURE", user,
					"Unable to read the exported configuration " + file.getName() + ": " + e.getMessage());
		} finally {
			// The file is removed even after a failure, so the same export is never read twice.
			if (file.isFile() && !file.delete()) {
				logger.warning("Unable to remove " + fileName);
			}
		}
	}

	/** The files of a (gzip'ed) tar archive as text, each after a "# name" line; any other file as it is. */
	private static byte[] readExportedConfiguration(File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		// Gzip data starts with the magic bytes 0x1f 0x8b. It is unpacked before the tar test.
		if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
				data = in.readAllBytes();
			}
		}
		// A ustar archive has "ustar" at offset 257 of its first 512-byte header. Anything else,
		// including a tar without that mark, is checked in as it is.
		boolean isTar = data.length >= 512 && new String(data, 257, 5, StandardCharsets.US_ASCII).equals("ustar");
		if (!isTar) {
			return data;
		}
		TreeMap<String, byte[]> entries = new TreeMap<String, byte[]>();
		int pos = 0;
		// Stops at the end of the data or at a header whose first byte is zero, the end-of-archive
		// block.
		while (pos + 512 <= data.length && data[pos] != 0) {
			// Header fields: name (100 bytes at 0), prefix (155 at 345), size in octal (12 at
			// 124), type flag at 156. An unparsable size throws, and the export fails.
			String name = new String(data, pos, 100, StandardCharsets.UTF_8).replace("\0", "").trim();
			String prefix = new String(data, pos + 345, 155, StandardCharsets.UTF_8).replace("\0", "").trim();
			long size = Long.parseLong(new String(data, pos + 124, 12, StandardCharsets.US_ASCII).replace("\0", "").trim(), 8);
			char type = (char) data[pos + 156];
			pos += 512;
			// Only regular files (flag '0' or NUL) that fit in the data are kept. Directories and
			// links are skipped, but their data is still stepped over.
			if ((type == '0' || type == 0) && pos + size <= data.length) {
				// A later entry with the same path replaces the earlier one. TreeMap orders the
				// paths by String order.
				entries.put(prefix.isEmpty() ? name : prefix + "/" + name, Arrays.copyOfRange(data, pos, (int) (pos + size)));
			}
			// Data is padded to whole 512-byte blocks, so a size of 700 advances 1024.
			pos += (int) ((size + 511) / 512 * 512);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			out.write(("# " + entry.getKey() + "\n").getBytes(StandardCharsets.UTF_8));
			out.write(entry.getValue());
			// A newline ends content that lacks one, so the next "# name" line starts on its own
			// line. An empty file gets only its header line.
			if (entry.getValue().length > 0 && entry.getValue()[entry.getValue().length - 1] != '\n') {
				out.write('\n');
			}
		}
		return out.toByteArray();
	}

	/**
	 * Rolls back the thread's transaction; failures (e.g. none active) are only logged.
	 */
	public void rollbackTransaction() {
		try {
			// Failures (e.g. no active transaction) are only logged, so this can be called from
			// finally blocks.
			DataAccess.getTransactionManager().rollback();
		} catch (Exception e) {
			Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.SEVERE, "Exception in rolling back the transaction", e);
		}
	}

	/**
	 * Runs the commands of userInput CommandToExecute on the device as a task of the task engine (ConfigExecutionTask,
	 * ScriptExecution), recorded in the bulk execution's entry of the device (see ConfigBackupUtil).
	 */
	public void scriptExecuteAction(Long resourceId, String userName, String changedBy, HashMap userInput, boolean backupEnabled, Long bulkExecutionId) {
		ConfigBackupUtil.getInstance().scriptExecuteAction(resourceId, userName, changedBy, userInput, backupEnabled, bulkExecutionId);
	}

	/**
	 * Marks the operation (e.g. Backup, ComplianceCheck) as in progress on each device, in its
	 * NCMOperationStateHolder row (added when the device has none); userName is only logged.
	 */
	public void setInprogressStatusForOperation(Long[] resourceIds, String userName, String operationType) throws Exception {
		// With no ids there is no database access.
		if (resourceIds == null || resourceIds.length == 0) {
			return;
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// One read covers all devices, and one update writes the new and changed rows together.
		// STARTTIME and LASTOPERATIONTIME share the same now.
		DataObject dObj = persistence.get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceIds, 8));
		long now = System.currentTimeMillis();
		for (Long resourceId : resourceIds) {
			Row row = dObj.getRow("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceId, 0));
			boolean isNew = row == null;
			if (isNew) {
				row = new Row("NCMOperationStateHolder");
				row.set("RESOURCEID", resourceId);
			}
			// The state is overwritten whatever it was. This method does not test for an operation
			// already in progress; that is performStatusCheck's job.
			row.set("OPERATIONTYPE", operationType);
			row.set("OPERATIONSTATUS", "INPROGRESS");
			row.set("STARTTIME", now);
			row.set("LASTOPERATIONTIME", now);
			if (isNew) {
				dObj.addRow(row);
			} else {
				dObj.updateRow(row);
			}
		}
		persistence.update(dObj);
		Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.FINE, "{0} started by {1} for {2}", new Object[] {operationType, userName, Arrays.toString(resourceIds)});
	}

	/** Marks the change tracking operation in progress on the devices. */
	public void setInprogressStatusForSyslogChangeTraking(Long[] resourceIds, String userName, String operationName) throws Exception {
		SyslogChangeTrackingUtil.getInstance().setInProgress(resourceIds, userName, operationName);
	}

	/**
	 * Ends an operation on the device on this thread: its NCMOperationStateHolder row (added when the device has none)
	 * gets the operation's (display) name, the status (SUCCESS, FAILURE...), ENDTIME and LASTOPERATIONTIME, for a
	 * backup also LASTBACKUPOPERATIONTIME. userName and the operation level (MAIN_OPERATION...) are only logged.
	 */
	public void setOperationStatus_WorkOnSameThread(Long resourceId, String operationName, String status, String userName, String operationLevel) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dObj = persistence.get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceId, 0));
		Row row = dObj.getFirstRow("NCMOperationStateHolder");
		if (row == null) {
			row = new Row("NCMOperationStateHolder");
			row.set("RESOURCEID", resourceId);
			// A device without a row gets one here.
			dObj.addRow(row);
		}
		long now = System.currentTimeMillis();
		row.set("OPERATIONTYPE", operationName);
		row.set("OPERATIONSTATUS", status);
		row.set("ENDTIME", now);
		row.set("LASTOPERATIONTIME", now);
		// Compared with the display name of Backup, so callers must pass the display name (as
		// backup does) for LASTBACKUPOPERATIONTIME to be set.
		if (NCMServerUtil.getDisplayNameOfOperationType("Backup").equals(operationName)) {
			row.set("LASTBACKUPOPERATIONTIME", now);
		}
		dObj.updateRow(row);
		persistence.update(dObj);
		Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.FINE, "{0} ({1}) by {2} ended on {3}: {4}", new Object[] {operationName, operationLevel, userName, resourceId, status});
	}

	/**
	 * Records in NCMBaseRunningConflict whether the device's current running configuration differs from its baseline
	 * version (compared with the personality's diff, which leaves out excluded lines); a device without a baseline
	 * or a running version gets no entry.
	 */
	public void updateBaseRunConfigConfEntry(Long resourceId, String personality) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
		sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "*"));
		String[] file = new String[] {"FILE_ID"};
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", file, file, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileMaxVersion", file, file, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileBaselineVersion", file, file, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0)
				.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), "Running", 0)));
		DataObject versions = persistence.get(sq);
		// Read from the first joined row of the running file; null when any of the parts is
		// missing.
		Long runningId = (Long) versions.getFirstValue("NCMConfigFileMaxVersion", "MAX_VERSION_ID");
		Long baselineId = (Long) versions.getFirstValue("NCMConfigFileBaselineVersion", "VERSION_ID");
		Criteria resCri = new Criteria(new Column("NCMBaseRunningConflict", "RESOURCEID"), resourceId, 0);
		DataObject conflictDO = persistence.get("NCMBaseRunningConflict", resCri);
		// If either version is missing, any earlier entry is removed rather than left stale.
		if (runningId == null || baselineId == null) {
			conflictDO.deleteRows("NCMBaseRunningConflict", resCri);
			persistence.update(conflictDO);
			return;
		}
		boolean isConflict = false;
		// A version that is its own baseline means no conflict, and no diff is run.
		if (!runningId.equals(baselineId)) {
			VersionUtils versionUtils = VersionUtils.getInstance();
			Map resourceMap = new HashMap();
			resourceMap.put("resourceId_1", resourceId);
			resourceMap.put("resourceId_2", resourceId);
			HashMap diff = VersionUtils.getDiff(versionUtils.getFileContentsForVersionId(runningId),
					versionUtils.getFileContentsForVersionId(baselineId), personality, personality, resourceMap);
			List firstDiff = (List) diff.get("firstDiff");
			List secondDiff = (List) diff.get("secondDiff");
			// Any entry other than "0" in either diff list marks a conflict. secondDiff is read at
			// the indices of firstDiff.
			for (int i = 0; i < firstDiff.size() && !isConflict; i++) {
				isConflict = !"0".equals(firstDiff.get(i)) || !"0".equals(secondDiff.get(i));
			}
		}
		NCMServerUtil.setRowValue("NCMBaseRunningConflict", "ISCONFLICT", isConflict, "RESOURCEID", resourceId);
		Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.FINE, "Baseline/running conflict of resource {0}: {1}", new Object[] {resourceId, isConflict});
	}

	/** Adds the commands and answers of an execution (its EXECUTION_RESULT) to the device's transcript. */
	public void updateExecutionInfo(Long resourceId, HashMap executionMap) {
		ConfigUploadUtil.getInstance().updateExecutionInfo(resourceId, executionMap);
	}

	/**
	 * Licence-count bookkeeping after devices were (un)managed or their operations stopped: counts the
	 * managed inventory devices and logs when they exceed what the licence allows (none without a
	 * licence object). Failures are only logged.
	 */
	public void updateLCDetails() {
		Logger logger = Logger.getLogger(DeviceMgmtUtils.class.getName());
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
			sq.addJoin(new Join("NCMResource", "ManagedStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
			sq.addSelectColumn(new Column("NCMResource", "RESOURCEID").count());
			sq.setCriteria(new Criteria(new Column("ManagedStateHolder", "MANAGED"), Boolean.TRUE, 0));
			int managed = 0;
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(sq, conn);
				// No row counts as 0. The helpers close the data set and the connection even when
				// the query fails.
				managed = ds.next() ? ((Number) ds.getValue(1)).intValue() : 0;
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			boolean licensed = LicenseFrameWorkAPI.getInstance().getLicenseObject() != null;
			// Warns only when devices are managed without a licence.
			logger.log(licensed || managed == 0 ? Level.FINE : Level.WARNING, "{0} managed device(s), licence {1}",
					new Object[] { managed, licensed ? "present" : "absent: none may be managed" });
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Cannot update the licence count details", e);
		}
	}

	/** Uploads the draft to the device as uploadAs (Running or Startup; null: the draft's own type). */
	public void uploadConfigByDraftId(Long resourceId, String userName, Long draftId, String uploadAs, String changedBy, boolean isRollback) throws Exception {
		ConfigUploadUtil.getInstance().uploadDraft(resourceId, userName, draftId, uploadAs, changedBy, isRollback);
	}

	/** Uploads the device's versions that carry the label, each as its own file type. */
	public void uploadConfigByLabel(Long resourceId, String userName, String labelName, String changedBy, boolean isRollback) throws Exception {
		ConfigUploadUtil.getInstance().uploadLabel(resourceId, userName, labelName, changedBy, isRollback);
	}

	/** Uploads the version to its device as uploadAs (Running or Startup; null: its own type). */
	public void uploadConfigByVersionId(Long versionId, String userName, String uploadAs, String changedBy, boolean isRollback) throws Exception {
		ConfigUploadUtil.getInstance().uploadVersion(versionId, userName, uploadAs, changedBy, isRollback);
	}

	/** Uploads the version (of this or another device) to the device as uploadAs (Running or Startup; null: the version's own type). */
	public void uploadConfigByVersionId(Long resourceId, String userName, Long versionId, String uploadAs, String changedBy, boolean isRollback) throws Exception {
		// The version may belong to another device; its content goes to resourceId.
		String fileType = uploadAs != null ? uploadAs : (String) ConfigUploadUtil.getInstance().getVersionFile(versionId)[0];
		ConfigUploadUtil.getInstance().uploadContent(resourceId, userName, fileType, changedBy,
				VersionUtils.getInstance().getFileContentsForVersionId(versionId), isRollback, null);
	}

	/**
	 * Uploads the content of a configlet or configuration automation as the device's fileType (Running or Startup;
	 * see ConfigUploadUtil.uploadContent), with a backup before and after when backupEnabled. The device's entry of the
	 * bulk execution (when one is given) ends COMPLETED with the upload's audit, or REJECTED when the device was not free.
	 */
	public void uploadConfigContentToDevice(Long resourceId, String fileType, String userName, String changedBy, byte[] content, boolean isRollback,
			boolean backupEnabled, Long bulkExecutionId) throws Exception {
		String bulkStatus = "COMPLETED";
		Long auditId = null;
		try {
			// Checked before the first backup, so a busy or unmanaged device throws 10002/10003
			// and nothing runs.
			performStatusCheck(resourceId);
			if (backupEnabled) {
				// A failed backup before the upload throws and stops the upload.
				backupConfiguration(resourceId, userName, null, "Configuration backup before upload operation");
			}
			ConfigUploadUtil.getInstance().uploadContent(resourceId, userName, fileType, changedBy, content, isRollback, bulkExecutionId);
			if (backupEnabled) {
				// Runs only after a successful upload; its changedBy names the user.
				backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup after successful upload operation");
			}
		} catch (NCMException e) {
			// Only a busy or unmanaged device rejects the entry with its own audit. Other failures
			// (a missing device, a failed upload or backup) leave the entry COMPLETED.
			if (e.getErrorCode() == 10002 || e.getErrorCode() == 10003) {
				bulkStatus = "REJECTED";
				auditId = NCMAudit.getInstance().addOperationAudit(resourceId, "Upload " + fileType, "FAILURE", userName,
						"Not executed: " + e.getMessage(), null);
			}
			throw e;
		} finally {
			if (bulkExecutionId != null) {
				// Otherwise the entry points at the newest "Upload <type>" audit of the device,
				// whichever call wrote it.
				if (auditId == null) {
					List<Object[]> last = ConfigBackupUtil.query("SELECT MAX(OPERATION_AUDIT_ID) FROM NCMOperationAudit WHERE RESOURCEID = ? AND OPERATIONNAME = ?",
							resourceId, "Upload " + fileType);
					auditId = last.isEmpty() || last.get(0)[0] == null ? null : ((Number) last.get(0)[0]).longValue();
				}
				ConfigBackupUtil.getInstance().endBulkEntry(bulkExecutionId, resourceId, bulkStatus, auditId);
			}
		}
	}

	/**
	 * Uploads contents to the device within an operation already under way (ConfigExecutionTask): each entry of the map is
	 * an upload operation (UploadRunningConfig, UploadStartupConfig) and its content (bytes or text).
	 */
	public void uploadConfiguration(Long resourceId, HashMap operationToContent, boolean isRollback) throws Exception {
		// No status check, state change or audit is made here; they belong to the operation
		// already running.
		DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get("NCMDevices",
				new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		// A HashMap gives no fixed order of the uploads. A failed upload stops the remaining ones.
		for (Object entry : operationToContent.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// Anything other than bytes is sent as its string form, encoded as UTF-8.
			byte[] content = e.getValue() instanceof byte[] ? (byte[]) e.getValue() : String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8);
			Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.FINE, "{0} on resource {1} (rollback: {2})", new Object[] {e.getKey(), resourceId, isRollback});
			new NCMDownloadConfigTask().upload(resourcesDO, (String) e.getKey(), NCMServerUtil.getPersonality(resourceId), content);
		}
	}

	/** Uploads the device's current configuration of type from (its last version) as its configuration of type to. */
	public void uploadCurrentConfigAndCheckResult(Long resourceId, String from, String to) throws Exception {
		byte[] content = VersionUtils.getInstance().getFileContents(resourceId, from);
		// No version of that type raises NCMException 10005. from and to are file types such as
		// Running and Startup.
		if (content == null) {
			throw new NCMException("Device " + resourceId + " has no " + from + " configuration", Integer.valueOf(10005));
		}
		HashMap upload = new HashMap();
		upload.put("Upload" + to + "Config", content);
		uploadConfiguration(resourceId, upload, false);
	}
}

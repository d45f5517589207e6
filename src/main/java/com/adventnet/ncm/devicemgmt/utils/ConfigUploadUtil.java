package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.task.NCMDownloadConfigTask;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Uploads (pushes) configurations to devices for DeviceMgmtUtils: a version, a labelled version or a draft goes to
 * the device as its Running or Startup configuration through the device's operation UploadRunningConfig or
 * UploadStartupConfig (NCMDownloadConfigTask); the operation's state and its audit entry with the device's transcript.
 * Also what the device supports and whether it was ever backed up.
 */
public class ConfigUploadUtil {

	private static final Logger LOGGER = Logger.getLogger(ConfigUploadUtil.class.getName());
	private static final ConfigUploadUtil INSTANCE = new ConfigUploadUtil();
	/**
	 * Running comes first. The names must match NCMOperation OPERATIONNAME.
	 */
	static final String[] BASIC_UPLOAD_OPERATIONS = new String[] {"UploadRunningConfig", "UploadStartupConfig"};
	/** The command and answer transcript of the device's last operation. */
	private final Map<Long, StringBuilder> executionInfo = new ConcurrentHashMap<Long, StringBuilder>();

	public static ConfigUploadUtil getInstance() {
		return INSTANCE;
	}

	/** The names of the operations the device supports: its own and those of its protocol combination. */
	public List getSupportedOperations(Long resourceId) throws Exception {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		// There are two sources: operations tied to the device itself, and those of its protocol
		// combination, reached through DEVICEPROTOCOLID. The first pair names a single table, so
		// it needs no extra join.
		for (String[] by : new String[][] {{"NCMResourcesOperation", "NCMResourcesOperation"}, {"NCMResourcesProtocol", "NCMDeviceOperation"}}) {
			SelectQuery sq = new SelectQueryImpl(new Table(by[0]));
			sq.addSelectColumn(new Column("NCMOperation", "*"));
			if (!by[0].equals(by[1])) {
				sq.addJoin(new Join(by[0], by[1], new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2));
			}
			sq.addJoin(new Join(by[1], "NCMOperation", new String[] {"OPERATIONID"}, new String[] {"OPERATIONID"}, 2));
			sq.setCriteria(new Criteria(new Column(by[0], "RESOURCEID"), resourceId, 0));
			for (Iterator it = persistence().get(sq).getRows("NCMOperation"); it.hasNext();) {
				// The LinkedHashSet drops names that appear in both sources and keeps the device's
				// own first.
				names.add((String) ((Row) it.next()).get("OPERATIONNAME"));
			}
		}
		return new ArrayList(names);
	}

	/** The basic uploads (UploadRunningConfig, UploadStartupConfig) the device does not support. */
	public List getNotSupportedBasicUploadOperations(Long resourceId) throws Exception {
		List supported = getSupportedOperations(resourceId);
		List notSupported = new ArrayList();
		for (String op : BASIC_UPLOAD_OPERATIONS) {
			if (!supported.contains(op)) {
				notSupported.add(op);
			}
		}
		return notSupported;
	}

	/** Throws NCMException 10005 when one of the devices has no backed-up configuration. */
	public void performBaselineAvailabilityCheck(List resourceIds) throws Exception {
		// Ids may be of any type whose string form is a number; anything else throws
		// NumberFormatException. The first device without a max version stops the check, and an
		// empty list passes.
		for (Object id : resourceIds) {
			Long resourceId = Long.valueOf(String.valueOf(id));
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
			sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
			sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileMaxVersion", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0));
			if (persistence().get(sq).isEmpty()) {
				throw new NCMException("Device " + resourceId + " is not backed up", Integer.valueOf(10005));
			}
		}
	}

	/** The file type (Running or Startup) of the version, and its device, as {fileType, resourceId}. */
	public Object[] getVersionFile(Long versionId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMConfigFileVersion", "VERSION_ID"), versionId, 0));
		DataObject dobj = persistence().get(sq);
		if (dobj.isEmpty()) {
			throw new NCMException("No configuration version " + versionId);
		}
		// Only the first joined row is read, giving {FILE_TYPE, RESOURCEID}.
		return new Object[] {dobj.getFirstValue("NCMConfigFile", "FILE_TYPE"), dobj.getFirstValue("NCMResourceConfigFile", "RESOURCEID")};
	}

	/** The file type a draft is uploaded as: that of the version it was drafted from, else Running. */
	public String getUploadAsOptionForDraft(Long draftId) throws Exception {
		Row base = persistence().get("NCMDraftVersion", new Criteria(new Column("NCMDraftVersion", "DRAFT_ID"), draftId, 0)).getFirstRow("NCMDraftVersion");
		// No draft-version row, or no BASE_VERSION, means Running. Otherwise the base version must
		// still exist, or getVersionFile throws.
		return base == null || base.get("BASE_VERSION") == null ? "Running" : (String) getVersionFile((Long) base.get("BASE_VERSION"))[0];
	}

	/** True when the version's device supports uploading it as its own file type. */
	public boolean checkUploadSupported(Long versionId) throws Exception {
		Object[] file = getVersionFile(versionId);
		// E.g. a Startup version needs UploadStartupConfig on its own device.
		return getSupportedOperations((Long) file[1]).contains("Upload" + file[0] + "Config");
	}

	public void uploadVersion(Long versionId, String userName, String uploadAs, String changedBy, boolean isRollback) throws Exception {
		Object[] file = getVersionFile(versionId);
		// The content always goes to the version's own device; uploadAs only picks the file type.
		uploadContent((Long) file[1], userName, uploadAs == null ? (String) file[0] : uploadAs, changedBy,
				VersionUtils.getInstance().getFileContentsForVersionId(versionId), isRollback, null);
	}

	/** Uploads the device's versions that carry the label, each as its own file type (Running before Startup). */
	public void uploadLabel(Long resourceId, String userName, String labelName, String changedBy, boolean isRollback) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersionLabel"));
		sq.addSelectColumn(new Column("NCMConfigFileVersionLabel", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addJoin(new Join("NCMConfigFileVersionLabel", "NCMLabel", new String[] {"LABEL_ID"}, new String[] {"LABEL_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileVersionLabel", "NCMConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMLabel", "LABEL_NAME"), labelName, 0)
				.and(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0)));
		DataObject dobj = persistence().get(sq);
		// Nothing is uploaded when the label is on no file of the device.
		if (dobj.isEmpty()) {
			throw new NCMException("Associate the label " + labelName + " with a configuration of device " + resourceId);
		}
		// Running goes first. A failure there throws, and Startup is then not uploaded.
		for (String type : new String[] {"Running", "Startup"}) {
			Row file = dobj.getRow("NCMConfigFile", new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), type, 0));
			if (file != null) {
				Row label = dobj.getRow("NCMConfigFileVersionLabel", new Criteria(new Column("NCMConfigFileVersionLabel", "FILE_ID"), file.get("FILE_ID"), 0));
				uploadContent(resourceId, userName, type, changedBy, VersionUtils.getInstance().getFileContentsForVersionId((Long) label.get("VERSION_ID")),
						isRollback, null);
			}
		}
	}

	public void uploadDraft(Long resourceId, String userName, Long draftId, String uploadAs, String changedBy, boolean isRollback) throws Exception {
		Row draft = persistence().get("NCMDraft", new Criteria(new Column("NCMDraft", "DRAFT_ID"), draftId, 0)).getFirstRow("NCMDraft");
		if (draft == null) {
			throw new NCMException("No draft " + draftId);
		}
		Object contents = draft.get("FILE_CONTENTS");
		// FILE_CONTENTS may come as bytes or as a stream. Missing content uploads an empty
		// configuration.
		byte[] bytes = contents instanceof byte[] ? (byte[]) contents
				: contents == null ? new byte[0] : VersionUtils.getByteArrayFromStream((InputStream) contents);
		uploadContent(resourceId, userName, uploadAs == null ? getUploadAsOptionForDraft(draftId) : uploadAs, changedBy, bytes, isRollback, null);
	}

	/**
	 * Uploads the content as the device's Running or Startup configuration: the device must be free for an operation
	 * and support the upload; the operation is marked in progress, run, audited as "Upload Running" (or Startup) with
	 * the device's transcript, and ended as SUCCESS or FAILURE. Throws NCMException on failure.
	 */
	public void uploadContent(Long resourceId, String userName, String fileType, String changedBy, byte[] content, boolean isRollback,
			Long bulkExecutionId) throws Exception {
		DeviceMgmtUtils utils = DeviceMgmtUtils.getInstance();
		// Checked before anything is marked, so a busy, unmanaged or missing device throws
		// NCMException without a state change or an audit.
		utils.performStatusCheck(resourceId);
		String operationName = "Upload" + fileType + "Config";
		String auditName = "Upload " + fileType;
		if (!getSupportedOperations(resourceId).contains(operationName)) {
			throw new NCMException("Device " + resourceId + " does not support " + operationName, Integer.valueOf(10008));
		}
		// Marked in progress before the transcript is cleared, so the audit carries only this
		// upload's commands.
		utils.setInprogressStatusForOperation(new Long[] {resourceId}, userName, auditName);
		deleteExecutionInfo(resourceId);
		String status = "SUCCESS", message = (isRollback ? "Configuration rolled back" : "Configuration uploaded") + " as " + fileType + " by " + changedBy;
		Exception failure = null;
		// Failures are held rather than thrown, so the operation is ended and audited before the
		// exception leaves.
		try {
			DataObject resourcesDO = persistence().get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
			new NCMDownloadConfigTask().upload(resourcesDO, operationName, NCMServerUtil.getPersonality(resourceId), content);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, operationName + " failed on resource " + resourceId, e);
			status = "FAILURE";
			message = "Configuration upload as " + fileType + " failed: " + rootMessage(e);
			failure = e;
		}
		// Ended before the audit; an error here throws and skips the audit.
		utils.setOperationStatus_WorkOnSameThread(resourceId, auditName, status, userName, "MAIN_OPERATION");
		// Copies for the lambda, which needs effectively final values.
		String auditStatus = status, auditMessage = message;
		// Written outside the caller's transaction, so the audit stays when the caller rolls back
		// after a failure.
		outsideTransaction(() -> NCMAudit.getInstance().addOperationAuditRecord(resourceId, auditName, auditStatus, userName, auditMessage, transcript(resourceId)));
		LOGGER.log(Level.FINE, "{0} on resource {1} (bulk execution {2}): {3}", new Object[] {operationName, resourceId, bulkExecutionId, status});
		if (failure != null) {
			// The original exception is rethrown, so its type and error code reach the caller.
			throw failure;
		}
	}

	/** Adds the commands and answers of the execution (its EXECUTION_RESULT) to the device's transcript. */
	public void updateExecutionInfo(Long resourceId, HashMap executionMap) {
		ExecutableTargetResult result = executionMap == null ? null : (ExecutableTargetResult) executionMap.get("EXECUTION_RESULT");
		if (result == null) {
			return;
		}
		// computeIfAbsent creates the builder once per device even under concurrent calls.
		// StringBuilder is not thread-safe, so appends hold its lock.
		StringBuilder sb = executionInfo.computeIfAbsent(resourceId, id -> new StringBuilder());
		synchronized (sb) {
			for (Object o : result.getExecutableRecordResults()) {
				ExecutableRecordResult r = (ExecutableRecordResult) o;
				ProtocolResponseRecord rec = r.getNEResult() == null ? null : r.getNEResult().getResponseRecord();
				// Without a response record, the record id stands for the command and its error
				// for the answer. E.g. [COMMAND_START]show
				// version[COMMAND_END][RESPONSE_START]...[RESPONSE_END].
				Object command = rec == null ? r.getRecordId() : rec.get("Command");
				sb.append("[COMMAND_START]").append(command).append("[COMMAND_END]");
				sb.append("[RESPONSE_START]").append(rec == null ? r.getError() : rec.get("Response")).append("[RESPONSE_END]");
			}
		}
	}

	public void deleteExecutionInfo(Long resourceId) {
		// Called at the start of each operation; without it the transcript would grow across
		// operations.
		executionInfo.remove(resourceId);
	}

	/** The device's transcript as a stream, null when there is none. */
	public ByteArrayInputStream transcript(Long resourceId) {
		StringBuilder sb = executionInfo.get(resourceId);
		// A fresh stream per call, encoded as UTF-8, so every reader starts at the beginning.
		return sb == null ? null : new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the work with the thread's transaction (if any) suspended, so that what it writes stays when the caller
	 * rolls back after a failed operation; it must not touch rows the caller's transaction has changed.
	 */
	static void outsideTransaction(Runnable work) throws Exception {
		TransactionManager tm = DataAccess.getTransactionManager();
		// Suspends only when the thread has a transaction. The resume runs in finally, so the
		// transaction is restored even when the work throws. Runnable cannot throw checked
		// exceptions.
		Transaction suspended = tm.getTransaction() != null ? tm.suspend() : null;
		try {
			work.run();
		} finally {
			if (suspended != null) {
				tm.resume(suspended);
			}
		}
	}

	private static String rootMessage(Throwable e) {
		while (e.getCause() != null && e.getCause() != e) {
			e = e.getCause();
		}
		// May return null when the innermost cause has no message.
		return e.getMessage();
	}

	private static Persistence persistence() {
		return NCMLookupUtil.getInstance().getPersistence();
	}
}

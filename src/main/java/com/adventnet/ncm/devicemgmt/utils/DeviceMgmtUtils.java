package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.NCMException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

public class DeviceMgmtUtils {

	private static final DeviceMgmtUtils INSTANCE = new DeviceMgmtUtils();

	public DeviceMgmtUtils() {
	}

	public static DeviceMgmtUtils getInstance() {
		return INSTANCE;
	}

	public void backupConfiguration(Long arg0, String arg1, String arg2, String arg3, HashMap arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void backupConfiguration(Long arg0, String arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Starts a transaction of the host's transaction manager on this thread.
	 */
	public void beginTransaction() throws Exception {
		DataAccess.getTransactionManager().begin();
	}

	public HashMap checkFileUpload(RandomAccessFile arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean checkUploadSupported(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Commits the thread's transaction; its registered synchronizations then run.
	 */
	public void commitTransaction() throws Exception {
		DataAccess.getTransactionManager().commit();
	}

	public void configureForSyslogChangeTraking(Long arg0, String arg1, String arg2, String arg3, HashMap arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void deleteExecutionInfo(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void doLC(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getDeviceStatus(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getFileFormatDO(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getNotSupportedBasicUploadOperations(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getSupportedOperations(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getUploadAsOptionForDraft(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getUploadAsOptionForVersion(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getUserInputProperties(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void lockResources(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void performBaselineAvailabilityCheck(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T performStatusCheck(Object arg0) throws NCMException {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long[] performStatusCheckForScheduleBackup(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void pollDeviceAPIC(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Rolls back the thread's transaction; failures (e.g. none active) are only logged.
	 */
	public void rollbackTransaction() {
		try {
			DataAccess.getTransactionManager().rollback();
		} catch (Exception e) {
			Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.SEVERE, "Exception in rolling back the transaction", e);
		}
	}

	public void scriptExecuteAction(Long arg0, String arg1, String arg2, HashMap arg3, boolean arg4, Long arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setInprogressStatusForOperation(Long[] arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setInprogressStatusForSyslogChangeTraking(Long[] arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setOperationStatus_WorkOnSameThread(Long arg0, String arg1, String arg2, String arg3, String arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Records in NCMBaseRunningConflict whether the device's current running configuration differs from its baseline
	 * version (compared with the personality's diff, which leaves out excluded lines); a device without a baseline
	 * or a running version gets no entry.
	 */
	public void updateBaseRunConfigConfEntry(Long resourceId, String personality) throws Exception {
		com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMConfigFile"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMConfigFileMaxVersion", "*"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMConfigFileBaselineVersion", "*"));
		String[] file = new String[] {"FILE_ID"};
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMResourceConfigFile", file, file, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMConfigFileMaxVersion", file, file, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMConfigFileBaselineVersion", file, file, 2));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0)
				.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMConfigFile", "FILE_TYPE"), "Running", 0)));
		DataObject versions = persistence.get(sq);
		Long runningId = (Long) versions.getFirstValue("NCMConfigFileMaxVersion", "MAX_VERSION_ID");
		Long baselineId = (Long) versions.getFirstValue("NCMConfigFileBaselineVersion", "VERSION_ID");
		com.adventnet.ds.query.Criteria resCri = new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMBaseRunningConflict", "RESOURCEID"), resourceId, 0);
		DataObject conflictDO = persistence.get("NCMBaseRunningConflict", resCri);
		if (runningId == null || baselineId == null) {
			conflictDO.deleteRows("NCMBaseRunningConflict", resCri);
			persistence.update(conflictDO);
			return;
		}
		boolean isConflict = false;
		if (!runningId.equals(baselineId)) {
			com.adventnet.ncm.versioning.utils.VersionUtils versionUtils = com.adventnet.ncm.versioning.utils.VersionUtils.getInstance();
			java.util.Map resourceMap = new HashMap();
			resourceMap.put("resourceId_1", resourceId);
			resourceMap.put("resourceId_2", resourceId);
			HashMap diff = com.adventnet.ncm.versioning.utils.VersionUtils.getDiff(versionUtils.getFileContentsForVersionId(runningId),
					versionUtils.getFileContentsForVersionId(baselineId), personality, personality, resourceMap);
			List firstDiff = (List) diff.get("firstDiff");
			List secondDiff = (List) diff.get("secondDiff");
			for (int i = 0; i < firstDiff.size() && !isConflict; i++) {
				isConflict = !"0".equals(firstDiff.get(i)) || !"0".equals(secondDiff.get(i));
			}
		}
		com.adventnet.persistence.Row row = conflictDO.getFirstRow("NCMBaseRunningConflict");
		if (row == null) {
			row = new com.adventnet.persistence.Row("NCMBaseRunningConflict");
			row.set("RESOURCEID", resourceId);
			row.set("ISCONFLICT", isConflict);
			conflictDO.addRow(row);
		} else {
			row.set("ISCONFLICT", isConflict);
			conflictDO.updateRow(row);
		}
		persistence.update(conflictDO);
		Logger.getLogger(DeviceMgmtUtils.class.getName()).log(Level.FINE, "Baseline/running conflict of resource {0}: {1}", new Object[] {resourceId, isConflict});
	}

	public void updateExecutionInfo(Long arg0, HashMap arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateLCDetails() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfigByDraftId(Long arg0, String arg1, Long arg2, String arg3, String arg4, boolean arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfigByLabel(Long arg0, String arg1, String arg2, String arg3, boolean arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfigByVersionId(Long arg0, String arg1, String arg2, String arg3, boolean arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfigByVersionId(Long arg0, String arg1, Long arg2, String arg3, String arg4, boolean arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfigContentToDevice(Long arg0, String arg1, String arg2, String arg3, byte[] arg4, boolean arg5, boolean arg6, Long arg7) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadConfiguration(Long arg0, HashMap arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void uploadCurrentConfigAndCheckResult(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}

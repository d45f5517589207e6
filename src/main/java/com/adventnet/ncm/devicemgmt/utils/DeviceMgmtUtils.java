package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.NCMException;
import com.adventnet.persistence.DataObject;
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

	public void beginTransaction() {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap checkFileUpload(RandomAccessFile arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean checkUploadSupported(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void commitTransaction() {
		throw new UnsupportedOperationException("unwritten");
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

	public void rollbackTransaction() {
		throw new UnsupportedOperationException("unwritten");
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

	public void updateBaseRunConfigConfEntry(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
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

package com.adventnet.ncm.devicemgmt.executor;

import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;

import java.util.HashMap;

/** Runs configuration operations on a device within an operation already under way. */
public class NCMConfigurationExecutor {

	private static final NCMConfigurationExecutor INSTANCE = new NCMConfigurationExecutor();

	public NCMConfigurationExecutor() {
	}

	public static NCMConfigurationExecutor getInstance() {
		return INSTANCE;
	}

	/** Uploads the content to the device through the upload operation (UploadRunningConfig, UploadStartupConfig). */
	public void uploadConfig(Long resourceId, String operationName, byte[] content) throws Exception {
		// The operation name is the key and the bytes its value; each call carries a single
		// operation.
		HashMap upload = new HashMap();
		upload.put(operationName, content);
		DeviceMgmtUtils.getInstance().uploadConfiguration(resourceId, upload, false);
	}
}

package com.adventnet.ncm.devicemgmt.executor;

public class NCMConfigurationExecutor {

	private static final NCMConfigurationExecutor INSTANCE = new NCMConfigurationExecutor();

	public NCMConfigurationExecutor() {
	}

	public static NCMConfigurationExecutor getInstance() {
		return INSTANCE;
	}

	public void uploadConfig(Long arg0, String arg1, byte[] arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}

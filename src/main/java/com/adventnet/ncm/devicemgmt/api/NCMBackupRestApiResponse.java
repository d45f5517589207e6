package com.adventnet.ncm.devicemgmt.api;

public class NCMBackupRestApiResponse extends NCMRestApiResponse {

	public NCMBackupRestApiResponse(boolean arg0, String arg1, String arg2) {
	}

	public String getFileContent() {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.devicemgmt.api;

public class NCMUploadRestApi {

	public NCMUploadRestApi(Long arg0, String arg1, String arg2) {
	}

	public NCMRestApiResponse execute() {
		throw new UnsupportedOperationException("unwritten");
	}
}

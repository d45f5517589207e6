package com.adventnet.ncm.devicemgmt.api;

public class NCMRestApiResponseObject {

	public NCMRestApiResponseObject(boolean arg0, String arg1, String arg2) {
	}

	public String getResponse() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isSuccess() {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.api;

public class NCMADCredentialHandler {

	private static final NCMADCredentialHandler INSTANCE = new NCMADCredentialHandler();

	public NCMADCredentialHandler() {
	}

	public static NCMADCredentialHandler getInstance() {
		return INSTANCE;
	}

	public void deleteDevicesFromADAuth(Object arg0, int arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

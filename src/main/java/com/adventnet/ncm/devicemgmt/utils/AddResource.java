package com.adventnet.ncm.devicemgmt.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class AddResource {

	private static final AddResource INSTANCE = new AddResource();

	public AddResource() {
	}

	public static AddResource getInstance() {
		return INSTANCE;
	}

	public void addResource(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void createSnmpConnectionSpec(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getPersonalityNames() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getSnmpCSpecNames(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getSnmpConnectionSpecAvailability(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap validateImportDeviceGroupFile(InputStream arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.devicemgmt.utils;

import org.json.JSONObject;

public class NCMDeviceRESTUtil {

	private static final NCMDeviceRESTUtil INSTANCE = new NCMDeviceRESTUtil();

	public NCMDeviceRESTUtil() {
	}

	public static NCMDeviceRESTUtil getInstance() {
		return INSTANCE;
	}

	public Object getCellValue(JSONObject arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void populateInterfaceDetails(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}

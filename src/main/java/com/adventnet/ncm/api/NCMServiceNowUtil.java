package com.adventnet.ncm.api;

import java.util.HashMap;
import java.util.HashSet;
import javax.servlet.http.HttpServletRequest;

public class NCMServiceNowUtil {

	private static final NCMServiceNowUtil INSTANCE = new NCMServiceNowUtil();

	public NCMServiceNowUtil() {
	}

	public static NCMServiceNowUtil getInstance() {
		return INSTANCE;
	}

	public HashMap getServiceNowAssetDetails(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isNcmDiscoveryEnabled() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void syncDevicesWithNCM(String arg0, String arg1, HashSet arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}

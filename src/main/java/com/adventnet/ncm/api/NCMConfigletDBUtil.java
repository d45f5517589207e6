package com.adventnet.ncm.api;

import java.util.List;
import java.util.Map;

public class NCMConfigletDBUtil {

	private static final NCMConfigletDBUtil INSTANCE = new NCMConfigletDBUtil();

	public NCMConfigletDBUtil() {
	}

	public static NCMConfigletDBUtil getInstance() {
		return INSTANCE;
	}

	public List getRESTActionsList(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getRESTTemplateDetails(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getRestConnectorDetails(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int getRestCredentialsForDevice(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean hasRESTCredentials(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}

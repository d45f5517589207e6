package com.adventnet.ncm.util;

import java.util.List;

public class NCMExcludeCriteriaUtil {

	private static final NCMExcludeCriteriaUtil INSTANCE = new NCMExcludeCriteriaUtil();

	public NCMExcludeCriteriaUtil() {
	}

	public static NCMExcludeCriteriaUtil getInstance() {
		return INSTANCE;
	}

	public List getCriteriaList(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getDeviceTemplate(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.api;

import java.util.ArrayList;
import java.util.Map;

public class NCMRESTConfigletUtil {

	private static final NCMRESTConfigletUtil INSTANCE = new NCMRESTConfigletUtil();

	public NCMRESTConfigletUtil() {
	}

	public static NCMRESTConfigletUtil getInstance() {
		return INSTANCE;
	}

	public void executeRESTConfiglets(Long arg0, ArrayList arg1, Long arg2, String arg3, Map arg4) {
		throw new UnsupportedOperationException("unwritten");
	}
}

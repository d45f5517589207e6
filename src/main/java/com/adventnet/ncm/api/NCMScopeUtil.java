package com.adventnet.ncm.api;

public class NCMScopeUtil {

	private static final NCMScopeUtil INSTANCE = new NCMScopeUtil();

	public NCMScopeUtil() {
	}

	public static NCMScopeUtil getInstance() {
		return INSTANCE;
	}

	public Long getCreatedUserForScheduleAudit(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

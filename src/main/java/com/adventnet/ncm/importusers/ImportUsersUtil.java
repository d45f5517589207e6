package com.adventnet.ncm.importusers;

public class ImportUsersUtil {

	private static final ImportUsersUtil INSTANCE = new ImportUsersUtil();

	public ImportUsersUtil() {
	}

	public static ImportUsersUtil getInstance() {
		return INSTANCE;
	}

	public static String getRemoteHost(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static void userAudit(String arg0, String arg1, String arg2, String arg3, String arg4) {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.devicemgmt.utils;

public class ShowCommandUtil {

	private static final ShowCommandUtil INSTANCE = new ShowCommandUtil();

	public ShowCommandUtil() {
	}

	public static ShowCommandUtil getInstance() {
		return INSTANCE;
	}

	public String executeShowCommand(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

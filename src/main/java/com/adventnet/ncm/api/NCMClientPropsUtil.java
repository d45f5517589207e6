package com.adventnet.ncm.api;

public class NCMClientPropsUtil {

	private static final NCMClientPropsUtil INSTANCE = new NCMClientPropsUtil();

	public NCMClientPropsUtil() {
	}

	public static NCMClientPropsUtil getInstance() {
		return INSTANCE;
	}

	public String getClientPropertyValue(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}

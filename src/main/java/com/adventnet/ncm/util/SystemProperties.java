package com.adventnet.ncm.util;

public class SystemProperties {

	private static final SystemProperties INSTANCE = new SystemProperties();

	public SystemProperties() {
	}

	public static SystemProperties getInstance() {
		return INSTANCE;
	}

	public String get(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String get(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void put(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

package com.adventnet.ncm.devicemgmt.configlet;

public class NCMConfigletGroupUtil {

	private static final NCMConfigletGroupUtil INSTANCE = new NCMConfigletGroupUtil();

	public NCMConfigletGroupUtil() {
	}

	public static NCMConfigletGroupUtil getInstance() {
		return INSTANCE;
	}

	public Object getConfigletsFromGroup(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}

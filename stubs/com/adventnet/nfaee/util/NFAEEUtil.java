// Stand-in for the host's NetFlow enterprise utility: a standalone server is no collector.
package com.adventnet.nfaee.util;

public class NFAEEUtil {

	private static final NFAEEUtil INSTANCE = new NFAEEUtil();

	public NFAEEUtil() {
	}

	public static NFAEEUtil getInstance() {
		return INSTANCE;
	}

	public boolean isCollectorServer() {
		return false;
	}
}

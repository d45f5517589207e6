// Stand-in for the host's NetFlow settings: no NetFlow module, so a setting is only what the system property of that name gives.
package com.adventnet.netflow.flow.util;

public class NFAProperties {

	private static final NFAProperties INSTANCE = new NFAProperties();

	public NFAProperties() {
	}

	public static NFAProperties getInstance() {
		return INSTANCE;
	}

	public String getProperty(String key) {
		return System.getProperty(key);
	}
}

// Stand-in for the host's per-request API context: the caller's properties (LOGIN_ID, USER_NAME, USERID, userLocale) for this thread.
package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

public class APIThreadLocal {

	private static final ThreadLocal<Properties> CURRENT = new ThreadLocal<>();

	public static Object get() {
		return CURRENT.get();
	}

	/** The start binds the caller of a request (e.g. APIUtil.getUserDetailsForKey(apiKey)) and clears it afterwards. */
	public static void set(Properties props) {
		CURRENT.set(props);
	}

	public static void clear() {
		CURRENT.remove();
	}
}

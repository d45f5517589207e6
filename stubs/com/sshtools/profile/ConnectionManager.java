// Stand-in for SSHTools' connection manager: the registry of terminal scheme handlers.
package com.sshtools.profile;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
	private static final ConnectionManager INSTANCE = new ConnectionManager();
	private final Map<String, SchemeHandler> handlers = new ConcurrentHashMap<>();

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	public void registerSchemeHandler(SchemeHandler handler) {
		handlers.put(handler.getScheme().toLowerCase(Locale.ROOT), handler);
	}

	/** The handler for "ssh" or "telnet" (any case). */
	public SchemeHandler getSchemeHandler(String scheme) throws ProfileException {
		SchemeHandler h = scheme == null ? null : handlers.get(scheme.toLowerCase(Locale.ROOT));
		if (h == null) throw new ProfileException("No terminal scheme handler for " + scheme, null);
		return h;
	}
}

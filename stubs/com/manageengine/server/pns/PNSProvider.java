// Stand-in for the host's push-notification service: open websocket sessions by id, messages sent as text.
package com.manageengine.server.pns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import javax.websocket.Session;

public class PNSProvider {

	private static final Logger LOGGER = Logger.getLogger(PNSProvider.class.getName());
	private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

	public static Map<String, Session> getAllSessions() {
		return SESSIONS;
	}

	/** The host's websocket endpoint (PushEndpoint) registers and drops its sessions. */
	public static void addSession(Session session) {
		SESSIONS.put(session.getId(), session);
	}

	public static void removeSession(Session session) {
		SESSIONS.remove(session.getId());
	}

	public static void sendToSession(Session session, String message) {
		if (session != null && session.isOpen()) {
			session.getAsyncRemote().sendText(message);
		}
	}

	public static void sendToSessionByModule(String message, String module, Object sessionId) {
		Session session = SESSIONS.get(String.valueOf(sessionId));
		if (session == null) {
			LOGGER.fine("No push session " + sessionId + " for " + module);
			return;
		}
		sendToSession(session, message);
	}
}

// Stand-in for SSHTools' web terminal listener: hears of each request to a terminal session and of its end.
package com.sshtools.terminal.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/** Register it with the servlet container: it is active from contextInitialized; an ending HTTP session closes its terminals. */
public class WebContextListener implements ServletContextListener, HttpSessionListener {
	private static final Logger LOG = Logger.getLogger(WebContextListener.class.getName());
	private static final CopyOnWriteArrayList<WebContextListener> LISTENERS = new CopyOnWriteArrayList<>();
	private final Set<AbstractWebTerminalSession> sessions = ConcurrentHashMap.newKeySet();

	public WebContextListener() {
	}

	public void contextInitialized(ServletContextEvent event) {
		LISTENERS.addIfAbsent(this);
	}

	public void contextDestroyed(ServletContextEvent event) {
		LISTENERS.remove(this);
		for (AbstractWebTerminalSession s : new ArrayList<>(sessions)) s.close();
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		try {
			Object map = event.getSession().getAttribute(AbstractWebTerminalController.WEB_SESSIONS);
			if (map instanceof Map)
				for (Object s : new ArrayList<>(((Map<?, ?>) map).values()))
					if (s instanceof AbstractWebTerminalSession) ((AbstractWebTerminalSession) s).close();
		} catch (IllegalStateException e) {
			LOG.log(Level.FINE, "HTTP session already invalidated", e);
		}
	}

	/** A browser request reached the session. */
	public void seen(AbstractWebTerminalSession session) {
		if (!session.isClosed()) sessions.add(session);
	}

	/** The session has ended. */
	public void close(AbstractWebTerminalSession session) {
		sessions.remove(session);
	}

	static void fireSeen(AbstractWebTerminalSession session) {
		for (WebContextListener l : LISTENERS) l.seen(session);
	}

	static void fireClose(AbstractWebTerminalSession session) {
		for (WebContextListener l : LISTENERS) {
			try {
				l.close(session);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "Terminal close listener failed", e);
			}
		}
	}
}

// Stand-in for SSHTools' web terminal session: one browser terminal, its attributes and its virtual terminal.
package com.sshtools.terminal.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractWebTerminalSession {
	private final Map<String, String> attributes = new ConcurrentHashMap<>();
	private volatile WebVirtualTerminal terminal;
	private volatile boolean disconnected, closed;

	public AbstractWebTerminalSession() {
	}

	/** Creates the virtual terminal and hands it to {@link #connect}. */
	public synchronized void start() {
		if (terminal != null) return;
		terminal = new WebVirtualTerminal(this);
		connect(terminal);
	}

	/** Opens the connection behind the terminal (see WebVirtualTerminal.connect). */
	protected abstract void connect(WebVirtualTerminal terminal);

	public WebVirtualTerminal getVirtualTerminal() {
		return terminal;
	}

	/** The device ended the connection. */
	public void doDisconnected() {
		disconnected = true;
	}

	public boolean isDisconnected() {
		return disconnected;
	}

	/** Ends the terminal once and tells the registered WebContextListeners. */
	public void close() {
		synchronized (this) {
			if (closed) return;
			closed = disconnected = true;
		}
		if (terminal != null) terminal.close();
		WebContextListener.fireClose(this);
	}

	public boolean isClosed() {
		return closed;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		if (value == null) attributes.remove(name);
		else attributes.put(name, value);
	}
}

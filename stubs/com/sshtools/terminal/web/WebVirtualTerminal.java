// Stand-in for SSHTools' web virtual terminal: joins a terminal emulation to one telnet or SSH connection.
package com.sshtools.terminal.web;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.terminal.emulation.TerminalEmulation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebVirtualTerminal {
	private static final Logger LOG = Logger.getLogger(WebVirtualTerminal.class.getName());
	private static final int RECENT_MAX = 16384;
	private final AbstractWebTerminalSession session;
	private final TerminalEmulation emulation = new TerminalEmulation();
	private final StringBuilder recent = new StringBuilder(); // device output not yet taken by waitFor
	private volatile ProfileTransport transport;
	private Writer recorder;

	public WebVirtualTerminal(AbstractWebTerminalSession session) {
		this.session = session;
		emulation.setResizeListener(() -> {
			ProfileTransport t = transport;
			if (t != null) t.setTerminalSize(emulation.getColumns(), emulation.getRows());
		});
	}

	public TerminalEmulation getEmulation() {
		return emulation;
	}

	/**
	 * Connects by scheme ("ssh" logs in with user and password; "telnet" leaves the login to waitFor/send) and starts
	 * copying device output to the screen and browser keys to the device. When the device ends the connection the
	 * session is marked disconnected and closed.
	 */
	public void connect(String scheme, String host, int port, String user, String password, int timeoutMs)
		throws ProfileException, AuthenticationException {
		disconnect();
		ProfileTransport t = ConnectionManager.getInstance().getSchemeHandler(scheme)
			.connect(host, port, user, password, emulation.getColumns(), emulation.getRows(), timeoutMs);
		transport = t;
		Thread in = new Thread(() -> readDevice(t), "vt-in-" + host), out = new Thread(() -> writeKeys(t), "vt-out-" + host);
		in.setDaemon(true);
		out.setDaemon(true);
		in.start();
		out.start();
	}

	/** Waits until the device's unfinished last line contains one of prompts; returns the output since the last call, null on timeout or disconnect. */
	public String waitFor(String[] prompts, int timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (recent) {
			while (true) {
				String line = recent.substring(recent.lastIndexOf("\n") + 1);
				for (String p : prompts)
					if (p != null && !p.isEmpty() && line.contains(p)) {
						String s = recent.toString();
						recent.setLength(0);
						return s;
					}
				long left = end - System.currentTimeMillis();
				if (left <= 0 || transport == null) return null;
				recent.wait(left);
			}
		}
	}

	/** Sends text to the device as if typed (e.g. a login name followed by "\r"). */
	public void send(String text) throws IOException {
		ProfileTransport t = transport;
		if (t == null) throw new IOException("Terminal is not connected");
		write(t.getOutputStream(), text);
	}

	/** Appends everything the device sends from now on to the file (session recording). */
	public synchronized void setRecordingFile(String path) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		closeRecorder();
		recorder = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8);
	}

	/** Drops the connection without ending the session (a later connect may follow). */
	public void disconnect() {
		ProfileTransport t = transport;
		transport = null;
		if (t != null) t.disconnect();
		synchronized (recent) {
			recent.notifyAll();
		}
	}

	/** Ends the connection, the keyboard and the recording. */
	public void close() {
		disconnect();
		emulation.close();
		synchronized (this) {
			closeRecorder();
		}
	}

	private void readDevice(ProfileTransport t) {
		try (Reader r = new InputStreamReader(t.getInputStream(), StandardCharsets.UTF_8)) {
			char[] cb = new char[8192];
			for (int n; (n = r.read(cb)) >= 0; ) {
				String s = new String(cb, 0, n);
				emulation.writeString(s);
				synchronized (recent) {
					recent.append(s);
					if (recent.length() > RECENT_MAX) recent.delete(0, recent.length() - RECENT_MAX);
					recent.notifyAll();
				}
				synchronized (this) {
					if (recorder != null) {
						recorder.write(s);
						recorder.flush();
					}
				}
			}
		} catch (IOException e) {
			LOG.log(Level.FINE, "Terminal read ended", e);
		}
		if (transport == t) { // the device ended it
			disconnect();
			session.doDisconnected();
			session.close();
		}
	}

	private void writeKeys(ProfileTransport t) {
		try {
			while (transport == t) {
				String k = emulation.readKeys(500);
				if (k != null && transport == t) write(t.getOutputStream(), k);
			}
		} catch (IOException | InterruptedException e) {
			LOG.log(Level.FINE, "Terminal write ended", e);
			if (transport == t) t.disconnect();
		}
	}

	private void write(OutputStream out, String s) throws IOException {
		synchronized (out) {
			out.write(s.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private void closeRecorder() {
		try {
			if (recorder != null) recorder.close();
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Closing the session recording failed", e);
		}
		recorder = null;
	}
}

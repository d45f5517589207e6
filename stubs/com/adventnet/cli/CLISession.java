// Stand-in for the in-house CLI session API: logs in and runs commands over telnet (commons-net) or SSH (JSch).
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CLISession {
	private static final Logger LOG = Logger.getLogger(CLISession.class.getName());
	/** A prompt counts once the device has been quiet this long after it, so a line cut between two reads is not taken for one. */
	private static final long SETTLE_MS = 150;
	private static volatile boolean debug;
	private final CLIProtocolOptions options;
	private final Object lock = new Object();
	private final StringBuilder buf = new StringBuilder(); // device output not yet consumed
	private boolean eof;
	private String providerName;
	private Properties promptActions = new Properties();
	private int requestTimeout = 10000, keepAliveSeconds;
	private boolean pooling;
	private volatile CLITransportProvider transport;
	private OutputStream out;

	public CLISession(CLIProtocolOptions options) {
		this.options = options;
	}

	/** Class name of a {@link CLITransportProvider}; without one the options choose telnet or SSH. */
	public void setTransportProviderClassName(String className) { providerName = className; }

	/** Text shown on the last line (key) and the answer sent to it (value), e.g. pagers and confirmations. */
	public void setCLIPromptAction(Properties actions) { promptActions = actions == null ? new Properties() : actions; }

	/** Logs the whole dialogue (passwords masked) at INFO. */
	public static void setDebug(boolean on) { debug = on; }

	/** Seconds between SSH keep-alive messages; for telnet it turns on TCP keep-alive. */
	public void setKeepAliveTimeout(int seconds) { keepAliveSeconds = seconds; }

	/** Default milliseconds to wait for a command's prompt. */
	public void setRequestTimeout(int ms) { requestTimeout = ms; }

	/** Accepted; each session keeps a connection of its own. */
	public void setPooling(boolean pooling) { this.pooling = pooling; }

	/** Connects and logs in: ConnectException when the host does not answer, LoginException on refused credentials or no prompt. */
	public void open() throws ConnectException, LoginException, MaxConnectionException {
		if (transport != null) return;
		if (options.getRemoteHost() == null || options.getRemoteHost().trim().isEmpty())
			throw new ConnectException("exception during logging in Unknown host: no host given", null);
		String name = providerName != null ? providerName : options.getDefaultTransportProvider();
		CLITransportProvider t;
		try {
			t = (CLITransportProvider) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConnectException("No CLI transport provider " + name, e);
		}
		LOG.fine(() -> "Opening " + name + " to " + host() + (pooling ? " (pooling requested; not shared)" : ""));
		t.open(options, keepAliveSeconds);
		synchronized (lock) {
			buf.setLength(0);
			eof = false;
		}
		transport = t;
		try {
			out = t.getOutputStream();
			InputStream in = t.getInputStream();
			Thread reader = new Thread(() -> pump(in), "cli-" + host());
			reader.setDaemon(true);
			reader.start();
			login();
		} catch (IOException e) {
			close();
			throw new ConnectException(options.getRemoteHost(), options.getRemotePort(), e);
		} catch (LoginException | MaxConnectionException | RuntimeException e) {
			close();
			throw e;
		}
	}

	/** Sends the command and returns the device's answer up to its prompt; the message's flags say what of echo and prompt stays. */
	public CLIMessage syncSend(CLIMessage msg) throws IOException {
		if (transport == null) throw new IOException("CLI session to " + host() + " is not open");
		String[] prompts = msg.getCLIPromptList() != null ? msg.getCLIPromptList()
			: msg.getCLIPrompt() != null ? new String[]{msg.getCLIPrompt()} : options.getPromptList();
		int timeout = msg.getRequestTimeout() > 0 ? msg.getRequestTimeout() : requestTimeout;
		String cmd = msg.getData() == null ? "" : msg.getData();
		take(); // output nobody asked for
		send(cmd.endsWith("\n") || cmd.endsWith("\r") ? cmd : cmd + "\n", false);
		StringBuilder answer = new StringBuilder();
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			String line = awaitLine(deadline, l -> isPrompt(l, prompts) || action(l) != null);
			if (line == null) {
				answer.append(take());
				if (!atEof() && !msg.isPartialResponse()) throw new InterruptedIOException("No prompt from " + host() + " within " + timeout + " ms");
				break;
			}
			if (isPrompt(line, prompts)) {
				answer.append(take());
				break;
			}
			String reply = promptActions.getProperty(action(line)), chunk = take();
			answer.append(chunk, 0, chunk.lastIndexOf('\n') + 1); // the pager or question line itself is dropped
			send(reply, false);
			deadline = System.currentTimeMillis() + timeout;
		}
		String data = clean(answer);
		if (!msg.isCommandEcho()) data = dropEcho(data, cmd.trim());
		if (!msg.isPromptEcho()) data = dropPrompt(data, prompts);
		return msg.answer(data);
	}

	public void close() {
		CLITransportProvider t = transport;
		transport = null;
		if (t != null) t.close();
	}

	private void login() throws IOException, LoginException, MaxConnectionException {
		String user = options.getLoginName(), pass = options.getPassword(), prefix = options.getLoginPrefix();
		String lp = blankToNull(options.getLoginPrompt()), pp = blankToNull(options.getPasswdPrompt()), prefixPrompt = blankToNull(options.getLoginPrefixPrompt());
		String[] prompts = options.getPromptList();
		boolean userSent = lp == null || user == null || user.isEmpty(), passSent = pp == null, prefixSent = prefix == null || prefixPrompt == null;
		int timeout = Math.max(options.getLoginTimeout(), 1000);
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			boolean pre = !prefixSent;
			String line = awaitLine(deadline, l -> isPrompt(l, prompts) || (pre && l.contains(prefixPrompt)) || has(l, lp) || has(l, pp));
			if (line == null) {
				String last = clean(take()).trim();
				last = last.substring(Math.max(0, last.length() - 200));
				if (atEof() && (last.toLowerCase().contains("too many") || last.toLowerCase().contains("maximum")))
					throw new MaxConnectionException(host() + " refused the session: " + last);
				if (atEof()) throw new LoginException((passSent && pp != null ? "Authentication failed" : "Login Parameter incorrect") + ": " + host() + " closed the connection during login");
				throw new LoginException("Login Parameter incorrect: no prompt from " + host() + " within " + timeout + " ms; last output: " + last);
			}
			if (isPrompt(line, prompts)) {
				take();
				return;
			}
			take();
			if (pre && line.contains(prefixPrompt)) {
				send(control(prefix), false);
				prefixSent = true;
			} else if (passSent) {
				throw new LoginException("Authentication failed for " + user + "@" + host() + ": asked to log in again");
			} else if (has(line, pp) && (userSent || !has(line, lp) || line.toLowerCase().contains("assword"))) {
				send((pass == null ? "" : pass) + "\n", true);
				passSent = true;
			} else if (!userSent) {
				send(user + "\n", false);
				userSent = true;
			} else {
				throw new LoginException("Authentication failed for " + user + "@" + host() + ": login name refused");
			}
		}
	}

	private void pump(InputStream in) {
		Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
		char[] cb = new char[8192];
		try {
			for (int n; (n = r.read(cb)) >= 0; ) {
				synchronized (lock) {
					buf.append(cb, 0, n);
					lock.notifyAll();
				}
				if (debug) LOG.info("<< " + new String(cb, 0, n));
			}
		} catch (IOException e) {
			LOG.log(Level.FINE, "CLI read from " + host() + " ended", e);
		} finally {
			synchronized (lock) {
				eof = true;
				lock.notifyAll();
			}
		}
	}

	/** Waits until the unfinished last line satisfies wanted and the device has gone quiet; null on timeout or end of stream. */
	private String awaitLine(long deadline, Predicate<String> wanted) throws InterruptedIOException {
		synchronized (lock) {
			try {
				while (true) {
					String line = clean(buf.substring(buf.lastIndexOf("\n") + 1));
					if (wanted.test(line)) {
						int len = buf.length();
						lock.wait(SETTLE_MS);
						if (buf.length() == len) return line;
						continue;
					}
					long left = deadline - System.currentTimeMillis();
					if (eof || left <= 0) return null;
					lock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while reading from " + host());
			}
		}
	}

	private String take() {
		synchronized (lock) {
			String s = buf.toString();
			buf.setLength(0);
			return s;
		}
	}

	private boolean atEof() {
		synchronized (lock) {
			return eof;
		}
	}

	private void send(String text, boolean secret) throws IOException {
		if (debug) LOG.info(">> " + (secret ? "********" : text));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private String action(String line) {
		String best = null;
		for (String key : promptActions.stringPropertyNames())
			if (!key.isEmpty() && line.contains(key) && (best == null || key.length() > best.length())) best = key;
		return best;
	}

	private static boolean isPrompt(String line, String[] prompts) {
		String t = line.trim();
		if (prompts != null && !t.isEmpty())
			for (String p : prompts)
				if (p != null && !p.trim().isEmpty() && t.endsWith(p.trim())) return true;
		return false;
	}

	private static boolean has(String line, String prompt) {
		return prompt != null && line.contains(prompt);
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s;
	}

	/** "CTRL-Y" stands for the control character; other text gets a line end unless it has one. */
	private static String control(String s) {
		if (s.matches("(?i)CTRL-[A-Z]")) return String.valueOf((char) (Character.toUpperCase(s.charAt(5)) & 0x1f));
		return s.endsWith("\n") || s.endsWith("\r") ? s : s + "\n";
	}

	private static String dropEcho(String data, String cmd) {
		if (cmd.isEmpty()) return data;
		int nl = data.indexOf('\n');
		if (!(nl < 0 ? data : data.substring(0, nl)).contains(cmd)) return data;
		return nl < 0 ? "" : data.substring(nl + 1);
	}

	private static String dropPrompt(String data, String[] prompts) {
		int nl = data.lastIndexOf('\n');
		return isPrompt(data.substring(nl + 1), prompts) ? data.substring(0, nl + 1) : data;
	}

	/** Text as a terminal would show it: CR LF to LF, a lone CR or BS moves back over the line, escape sequences go. */
	static String clean(CharSequence s) {
		StringBuilder o = new StringBuilder(s.length());
		int lineStart = 0, pos = 0, n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				o.append('\n');
				lineStart = pos = o.length();
			} else if (c == '\r') {
				if (i + 1 >= n || s.charAt(i + 1) != '\n') pos = lineStart;
			} else if (c == '\b') {
				if (pos > lineStart) pos--;
			} else if (c == 27 && i + 1 < n) {
				char k = s.charAt(++i);
				if (k == '[') {
					while (i + 1 < n && (s.charAt(i + 1) < '@' || s.charAt(i + 1) > '~')) i++;
					if (++i < n && s.charAt(i) == 'K') o.setLength(pos);
				} else if (k == ']') {
					while (i + 1 < n && s.charAt(i + 1) != 7 && s.charAt(i + 1) != 27) i++;
				} else if (k == '(' || k == ')') {
					i++;
				}
			} else if (c == '\t' || c >= ' ') {
				if (pos < o.length()) o.setCharAt(pos, c);
				else o.append(c);
				pos++;
			}
		}
		return o.toString();
	}

	private String host() {
		return options.getRemoteHost() + ":" + options.getRemotePort();
	}
}

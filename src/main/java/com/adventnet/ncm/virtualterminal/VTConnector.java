package com.adventnet.ncm.virtualterminal;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.ncm.util.SystemProperties;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.terminal.web.WebVirtualTerminal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connects a browser terminal to a device and logs in for the user: over SSH the login name and password go with the
 * connection, over TELNET they answer the device's login and password prompts; then the device's prompt is awaited,
 * and enable mode entered when the credentials give a super-user command. The browser's keys reach the device only
 * once the login is done (isPasswordEntered). Without credentials the user is asked for protocol, host, port, login
 * name and password. A session is recorded (attributes RECORD_SESSION "true", OUTPUT_DIRECTORY and OUTPUT_FILE) from
 * the connection on. A failure is reported to the callback with a code: 1 cannot connect, 2 login refused, 3 no
 * prompt in time.
 */
public class VTConnector implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(VTConnector.class.getName());
	public static final int CONNECT_FAILED = 1, LOGIN_FAILED = 2, PROMPT_TIMEOUT = 3;
	private static final String[] DEFAULT_PROMPTS = new String[] {"#", ">", "$", "%"};

	private final WebVirtualTerminal terminal;
	private final Callback callback;
	private final Credentials[] credentials;
	private final HashMap<String, String> attributes;
	/**
	 * These flags are volatile because the connecting thread writes them while request threads
	 * read them.
	 */
	private volatile boolean passwordEntered, sessionSuccess;

	public VTConnector(WebVirtualTerminal terminal, VTConnector.Callback callback, Credentials[] credentials, HashMap<String, String> attributes) {
		this.terminal = terminal;
		this.callback = callback;
		this.credentials = credentials;
		this.attributes = attributes == null ? new HashMap<String, String>() : attributes;
		// without credentials the user types the login, so the keys must flow from the start
		this.passwordEntered = credentials == null || credentials.length == 0;
	}

	/** True once the browser's keys may go to the device: the automatic login is over (or failed). */
	public boolean isPasswordEntered() {
		return passwordEntered;
	}

	/** True once the device's prompt came after the login. */
	public boolean isSessionSuccess() {
		return sessionSuccess;
	}

	/** Connects and logs in on a thread of its own. */
	public void start() {
		Thread t = new Thread(this, "vt-connect");
		// As a daemon, a connect that hangs does not keep the JVM from exiting.
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		// Only the first credentials are tried.
		Credentials cred = credentials != null && credentials.length > 0 ? credentials[0] : askCredentials();
		// askCredentials has already reported the failure to the callback.
		if (cred == null) {
			return;
		}
		// The timeout is in ms, with a default of 15000. It applies to the connect and to each
		// prompt wait separately.
		int timeout = Integer.parseInt(SystemProperties.getInstance().get("ncm.terminal.login.timeout", "15000"));
		String scheme = "TELNET".equalsIgnoreCase(cred.getProtocol()) ? "telnet" : "ssh";
		// A blank port or the literal text "null" counts as no port and is passed as 0.
		int port = cred.getPort() == null || cred.getPort().trim().isEmpty() || "null".equals(cred.getPort()) ? 0 : Integer.parseInt(cred.getPort().trim());
		try {
			if ("true".equals(attributes.get("RECORD_SESSION")) && attributes.get("OUTPUT_DIRECTORY") != null) {
				// Directory and file name are joined directly, so the directory has to end with a
				// separator.
				terminal.setRecordingFile(attributes.get("OUTPUT_DIRECTORY") + attributes.get("OUTPUT_FILE"));
			}
			terminal.getEmulation().writeString("Connecting to " + cred.getHost() + " ...\r\n");
			boolean ssh = scheme.equals("ssh");
			// Over SSH the login goes with the connection. Over TELNET it is null here and typed
			// at the prompts below.
			terminal.connect(scheme, cred.getHost(), port, ssh ? cred.getLoginName() : null, ssh ? cred.getPassword() : null, timeout);
			String[] prompts = or(cred.getPrompt(), DEFAULT_PROMPTS);
			// The login name is sent only when it is non-empty. The password is sent whenever it
			// is non-null, even when empty.
			if (!ssh && cred.getLoginName() != null && !cred.getLoginName().isEmpty()) {
				expect(or(cred.getLoginPrompt(), new String[] {"ogin:", "sername:"}), timeout, LOGIN_FAILED);
				terminal.send(cred.getLoginName() + "\r");
			}
			if (!ssh && cred.getPassword() != null) {
				expect(or(cred.getPasswordPrompt(), new String[] {"assword:"}), timeout, LOGIN_FAILED);
				terminal.send(cred.getPassword() + "\r");
			}
			expect(prompts, timeout, PROMPT_TIMEOUT);
			// Enable mode needs a non-blank command and a non-null root password.
			if (cred.getSuperUserCommand() != null && !cred.getSuperUserCommand().trim().isEmpty() && cred.getRootPassword() != null) {
				enterEnableMode(cred, timeout);
			}
			sessionSuccess = true;
		} catch (Exception e) {
			// An AuthenticationException or a LOGIN_FAILED wait, including those in enable mode,
			// gives 2. Another LoginFailure keeps its code, and any other error gives 1.
			int code = e instanceof AuthenticationException || e instanceof LoginFailure && ((LoginFailure) e).code == LOGIN_FAILED ? LOGIN_FAILED
					: e instanceof LoginFailure ? ((LoginFailure) e).code : CONNECT_FAILED;
			LOGGER.log(Level.WARNING, "Terminal session to " + cred.getHost() + " failed (" + code + ")", e);
			terminal.disconnect();
			callback.connectionFailed(e, code);
		} finally {
			// The keys are released even after a failure, so the user can still type in the
			// terminal.
			passwordEntered = true;
		}
	}

	/** Sends the super-user command and answers its login name and password prompts. */
	private void enterEnableMode(Credentials cred, int timeout) throws Exception {
		String[] rootPrompts = or(cred.getRootPrompt(), new String[] {"#"});
		String[] passwordPrompts = or(cred.getRootPasswordPrompt(), new String[] {"assword:"});
		terminal.send(cred.getSuperUserCommand() + "\r");
		if (cred.getRootLoginName() != null && !cred.getRootLoginName().isEmpty()) {
			expect(or(cred.getRootLoginPrompt(), new String[] {"sername:"}), timeout, LOGIN_FAILED);
			terminal.send(cred.getRootLoginName() + "\r");
		}
		expect(passwordPrompts, timeout, LOGIN_FAILED);
		terminal.send(cred.getRootPassword() + "\r");
		expect(rootPrompts, timeout, LOGIN_FAILED);
	}

	private void expect(String[] prompts, int timeout, int code) throws Exception {
		// A null from waitFor means none of the prompts came within the timeout.
		if (terminal.waitFor(prompts, timeout) == null) {
			throw new LoginFailure("No " + Arrays.toString(prompts) + " from the device within " + timeout + " ms", code);
		}
	}

	/** Asks the user in the terminal for the session's protocol, host, port, login name and password. */
	private Credentials askCredentials() {
		String protocol = ask("Protocol (ssh/telnet) [ssh]: ");
		String host = ask("Host: ");
		String port = ask("Port: ");
		String login = ask("Login: ");
		String password = ask("Password: ");
		if (host == null || host.trim().isEmpty()) {
			callback.connectionFailed(new IllegalArgumentException("No host given"), CONNECT_FAILED);
			return null;
		}
		// The protocol is upper-cased to match the "TELNET" test in run. No root password is set,
		// so no enable mode follows.
		return new Credentials(protocol == null || protocol.trim().isEmpty() ? "SSH" : protocol.trim().toUpperCase(), host.trim(), login, password, port, null);
	}

	private String ask(String question) {
		terminal.getEmulation().writeString(question);
		return terminal.getEmulation().readLine();
	}

	private static String[] or(String[] given, String[] defaults) {
		List<String> list = new ArrayList<String>();
		// Blank entries are dropped and the rest trimmed. When nothing is left, the defaults are
		// used.
		for (int i = 0; given != null && i < given.length; i++) {
			if (given[i] != null && !given[i].trim().isEmpty()) {
				list.add(given[i].trim());
			}
		}
		return list.isEmpty() ? defaults : list.toArray(new String[0]);
	}

	private static class LoginFailure extends Exception {
		final int code;

		LoginFailure(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	public interface Callback {

		void connectionFailed(Exception error, int code);
	}
}

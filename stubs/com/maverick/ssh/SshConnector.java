// Stand-in for the Maverick SSH connector, on JSch: SSH over a SocketTransport, with or without a password.
package com.maverick.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.logging.Logger;

public class SshConnector {
	private static final Logger LOG = Logger.getLogger(SshConnector.class.getName());

	private SshConnector() {
	}

	public static SshConnector createInstance() {
		return new SshConnector();
	}

	/** Key exchange only (a reachability test): the client comes back connected but not authenticated. */
	public SshClient connect(SocketTransport transport, String username) throws SshException {
		return connect(transport, username, null, 0);
	}

	/** Key exchange and password (or keyboard-interactive) login; the host key is accepted as devices present it. */
	public SshClient connect(SocketTransport transport, String username, String password, int keepAliveSeconds) throws SshException {
		String where = transport.getHost() + ":" + transport.getPort();
		Session s;
		int timeout;
		try {
			timeout = transport.getSoTimeout() > 0 ? transport.getSoTimeout() : SocketTransport.CONNECT_TIMEOUT;
			s = new JSch().getSession(username == null ? "" : username, transport.getHost(), transport.getPort());
			s.setSocketFactory(new SocketFactory() {
				public Socket createSocket(String h, int p) { return transport; }
				public InputStream getInputStream(Socket so) throws IOException { return so.getInputStream(); }
				public OutputStream getOutputStream(Socket so) throws IOException { return so.getOutputStream(); }
			});
			s.setConfig("StrictHostKeyChecking", "no");
			s.setConfig("PreferredAuthentications", "password,keyboard-interactive");
			// older devices still offer only these
			s.setConfig("server_host_key", s.getConfig("server_host_key") + ",ssh-rsa,ssh-dss");
			s.setConfig("kex", s.getConfig("kex") + ",diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1,diffie-hellman-group1-sha1");
			s.setConfig("cipher.c2s", s.getConfig("cipher.c2s") + ",aes128-cbc,aes256-cbc,3des-cbc");
			s.setConfig("cipher.s2c", s.getConfig("cipher.s2c") + ",aes128-cbc,aes256-cbc,3des-cbc");
			if (password != null) {
				s.setPassword(password);
				s.setUserInfo(new Answer(password));
			}
			if (keepAliveSeconds > 0) s.setServerAliveInterval(keepAliveSeconds * 1000);
		} catch (JSchException | IOException e) {
			throw new SshException("SSH setup failed for " + where + ": " + e.getMessage(), SshException.CONNECT_FAILED, e);
		}
		try {
			s.connect(timeout);
			return new SshClient(s, transport, timeout);
		} catch (JSchException e) {
			boolean auth = String.valueOf(e.getMessage()).startsWith("Auth");
			if (auth && password == null) {
				LOG.fine("SSH server answered at " + where + " (not authenticated)");
				return new SshClient(s, transport, timeout);
			}
			s.disconnect();
			try {
				transport.close();
			} catch (IOException ignored) {
			}
			if (auth) throw new SshException("Authentication failed for " + username + "@" + where, SshException.AUTH_FAILED, e);
			throw new SshException("SSH connection to " + where + " failed: " + e.getMessage(), SshException.CONNECT_FAILED, e);
		}
	}

	/** Answers one password or keyboard-interactive round; a second round is cancelled so a bad password is not retried. */
	private static final class Answer implements UserInfo, UIKeyboardInteractive {
		private final String password;
		private int rounds;

		Answer(String password) { this.password = password; }
		public String getPassphrase() { return null; }
		public String getPassword() { return password; }
		public boolean promptPassword(String message) { return false; }
		public boolean promptPassphrase(String message) { return false; }
		public boolean promptYesNo(String message) { return true; }
		public void showMessage(String message) { LOG.fine(message); }

		public String[] promptKeyboardInteractive(String dest, String name, String instruction, String[] prompt, boolean[] echo) {
			if (rounds++ > 0) return null;
			String[] answers = new String[prompt.length];
			Arrays.fill(answers, password);
			return answers;
		}
	}
}

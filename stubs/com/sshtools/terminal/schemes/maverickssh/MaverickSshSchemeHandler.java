// Stand-in for SSHTools' SSH terminal scheme, on JSch (through the com.maverick.ssh stand-in).
package com.sshtools.terminal.schemes.maverickssh;

import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.sshtools.net.SocketTransport;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.SchemeHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MaverickSshSchemeHandler extends SchemeHandler {

	public MaverickSshSchemeHandler() {
		super("ssh", 22);
	}

	public ProfileTransport connect(String host, int port, String user, String password, int cols, int rows, int timeoutMs)
		throws ProfileException, AuthenticationException {
		int p = port > 0 ? port : getDefaultPort();
		SshClient client;
		SshSession shell;
		try {
			SocketTransport t = new SocketTransport(host, p, timeoutMs);
			t.setSoTimeout(timeoutMs);
			client = SshConnector.createInstance().connect(t, user, password == null ? "" : password, 0);
		} catch (SshException e) {
			if (e.getReason() == SshException.AUTH_FAILED) throw new AuthenticationException(e.getMessage(), e);
			throw new ProfileException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ProfileException("SSH connection to " + host + ":" + p + " failed: " + e.getMessage(), e);
		}
		try {
			shell = client.openShell("vt100", cols, rows, true);
		} catch (SshException e) {
			client.disconnect();
			throw new ProfileException(e.getMessage(), e);
		}
		return new ProfileTransport() {
			public InputStream getInputStream() { return shell.getInputStream(); }
			public OutputStream getOutputStream() { return shell.getOutputStream(); }
			public void setTerminalSize(int c, int r) { shell.setTerminalSize(c, r); }
			public void disconnect() {
				shell.close();
				client.disconnect();
			}
		};
	}
}

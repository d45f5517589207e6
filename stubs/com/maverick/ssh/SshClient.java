// Stand-in for the Maverick SSH client, on a JSch session.
package com.maverick.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.sshtools.net.SocketTransport;
import java.io.IOException;

public class SshClient {
	private final Session session;
	private final SocketTransport transport;
	private final int timeout;

	SshClient(Session session, SocketTransport transport, int timeout) {
		this.session = session;
		this.transport = transport;
		this.timeout = timeout;
	}

	/** An interactive shell on a pseudo terminal; echo false asks the terminal not to echo input. */
	public SshSession openShell(String term, int cols, int rows, boolean echo) throws SshException {
		try {
			ChannelShell ch = (ChannelShell) session.openChannel("shell");
			ch.setPtyType(term, cols, rows, 0, 0);
			if (!echo) ch.setTerminalMode(new byte[]{53, 0, 0, 0, 0, 0}); // ECHO=0, TTY_OP_END
			SshSession shell = new SshSession(ch);
			ch.connect(timeout);
			return shell;
		} catch (JSchException | IOException e) {
			throw new SshException("The device refused a shell: " + e.getMessage(), SshException.CHANNEL_FAILED, e);
		}
	}

	public void disconnect() {
		session.disconnect();
		try {
			transport.close();
		} catch (IOException ignored) {
		}
	}
}

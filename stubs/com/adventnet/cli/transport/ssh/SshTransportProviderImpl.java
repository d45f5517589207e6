// Stand-in for the in-house CLI API's SSH transport, on JSch (through the com.maverick.ssh stand-in).
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.MaxConnectionException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.sshtools.net.SocketTransport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshTransportProviderImpl implements CLITransportProvider {
	/** Wide and without a page length, so the device neither wraps nor pages its answers where it honours the pty. */
	private static final int COLS = 511, ROWS = 0;
	private SshClient client;
	private SshSession shell;

	public void open(CLIProtocolOptions o, int keepAliveSeconds) throws ConnectException, LoginException, MaxConnectionException {
		String host = o.getRemoteHost();
		int port = o.getRemotePort();
		SocketTransport transport;
		try {
			transport = new SocketTransport(host, port, o.getLoginTimeout());
			transport.setSoTimeout(o.getLoginTimeout());
		} catch (IOException e) {
			throw new ConnectException(host, port, e);
		}
		try {
			client = SshConnector.createInstance().connect(transport, o.getLoginName(), o.getPassword() == null ? "" : o.getPassword(), keepAliveSeconds);
		} catch (SshException e) {
			if (e.getReason() == SshException.AUTH_FAILED) throw new LoginException(e.getMessage());
			throw new ConnectException(e.getMessage(), e);
		}
		boolean echo = !(o instanceof SshProtocolOptionsImpl) || ((SshProtocolOptionsImpl) o).isTerminalEcho();
		try {
			shell = client.openShell("vt100", COLS, ROWS, echo);
		} catch (SshException e) {
			client.disconnect();
			throw new MaxConnectionException("No more sessions allowed on " + host + ": " + e.getMessage());
		}
	}

	public InputStream getInputStream() {
		return shell.getInputStream();
	}

	public OutputStream getOutputStream() {
		return shell.getOutputStream();
	}

	public void close() {
		if (shell != null) shell.close();
		if (client != null) client.disconnect();
	}
}

// Stand-in for the in-house CLI API's telnet transport, on commons-net TelnetClient.
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

public class TelnetTransportImpl implements CLITransportProvider {
	private TelnetClient client;

	public void open(CLIProtocolOptions o, int keepAliveSeconds) throws ConnectException {
		client = newClient("VT100", o.getLoginTimeout());
		try {
			client.connect(o.getRemoteHost(), o.getRemotePort());
			client.setKeepAlive(keepAliveSeconds > 0);
		} catch (IOException e) {
			throw new ConnectException(o.getRemoteHost(), o.getRemotePort(), e);
		}
	}

	/** A telnet client that answers terminal-type, echo and go-ahead negotiation. */
	public static TelnetClient newClient(String termType, int connectTimeoutMs) {
		TelnetClient c = new TelnetClient(termType);
		c.setConnectTimeout(connectTimeoutMs);
		try {
			c.addOptionHandler(new TerminalTypeOptionHandler(termType, false, false, true, false));
			c.addOptionHandler(new EchoOptionHandler(false, false, true, false));
			c.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return c;
	}

	public InputStream getInputStream() {
		return client.getInputStream();
	}

	public OutputStream getOutputStream() {
		return client.getOutputStream();
	}

	public void close() {
		try {
			if (client != null && client.isConnected()) client.disconnect();
		} catch (IOException ignored) {
		}
	}
}

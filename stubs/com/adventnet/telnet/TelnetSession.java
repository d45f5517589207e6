// Stand-in for the in-house telnet session, on commons-net TelnetClient: connect, wait for text, disconnect.
package com.adventnet.telnet;

import com.adventnet.cli.transport.TelnetTransportImpl;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import org.apache.commons.net.telnet.TelnetClient;

public class TelnetSession {
	private static final int CONNECT_TIMEOUT = 15000;
	private final TelnetClient client = TelnetTransportImpl.newClient("VT100", CONNECT_TIMEOUT);
	private Reader reader;

	public TelnetSession() {
		client.setReaderThread(false); // reads on the caller's thread, so the socket timeout applies to waitfor
	}

	public void connect(String host, int port) throws IOException {
		if (host == null || host.isBlank()) throw new UnknownHostException("no host given");
		client.connect(host, port);
		reader = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
	}

	/** Milliseconds a read may wait. */
	public void setSocketTimeout(int ms) throws IOException {
		client.setSoTimeout(ms);
	}

	/** Text that ends the device's login banner; ":" fits both "login:" and "Username:". */
	public String getLoginPrompt() {
		return ":";
	}

	/** Reads until the text seen contains pattern and returns that text; null when the timeout passes or the device closes first. */
	public String waitfor(String pattern) throws IOException {
		if (reader == null) throw new IOException("Telnet session is not connected");
		StringBuilder seen = new StringBuilder();
		try {
			for (int c; (c = reader.read()) >= 0; ) {
				seen.append((char) c);
				if (seen.indexOf(pattern) >= 0) return seen.toString();
			}
		} catch (SocketTimeoutException e) {
			return null;
		}
		return null;
	}

	public void disconnect() throws IOException {
		if (client.isConnected()) client.disconnect();
	}
}

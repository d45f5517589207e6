// Stand-in for SSHTools' telnet terminal scheme, on commons-net TelnetClient.
package com.sshtools.terminal.schemes.telnet;

import com.adventnet.cli.transport.TelnetTransportImpl;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.SchemeHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

public class TelnetSchemeHandler extends SchemeHandler {

	public TelnetSchemeHandler() {
		super("telnet", 23);
	}

	public ProfileTransport connect(String host, int port, String user, String password, int cols, int rows, int timeoutMs) throws ProfileException {
		if (host == null || host.isBlank()) throw new ProfileException("No host given", null);
		TelnetClient c = TelnetTransportImpl.newClient("VT100", timeoutMs);
		try {
			c.addOptionHandler(new WindowSizeOptionHandler(cols, rows, false, false, true, false));
			c.connect(host, port > 0 ? port : getDefaultPort());
		} catch (Exception e) {
			throw new ProfileException("Telnet connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
		}
		return new ProfileTransport() {
			public InputStream getInputStream() { return c.getInputStream(); }
			public OutputStream getOutputStream() { return c.getOutputStream(); }
			public void disconnect() {
				try {
					if (c.isConnected()) c.disconnect();
				} catch (IOException ignored) {
				}
			}
		};
	}
}

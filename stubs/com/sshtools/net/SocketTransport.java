// Stand-in for SSHTools' socket transport: a TCP connection that the SSH client (JSch) runs over.
package com.sshtools.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketTransport extends Socket {
	public static final int CONNECT_TIMEOUT = 15000;
	private final String host;

	public SocketTransport(String host, int port) throws IOException {
		this(host, port, CONNECT_TIMEOUT);
	}

	/** Connects at once; a host that does not answer fails here. */
	public SocketTransport(String host, int port, int connectTimeoutMs) throws IOException {
		this.host = host;
		try {
			connect(new InetSocketAddress(host, port), connectTimeoutMs);
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public String getHost() {
		return host;
	}
}

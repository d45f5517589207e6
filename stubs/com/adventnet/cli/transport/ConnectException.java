// Stand-in for the in-house CLI API's connect failure: the host does not answer on the port.
package com.adventnet.cli.transport;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ConnectException extends Exception {

	public ConnectException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Message as the callers match it: "exception during logging in Connection refused|Connection timed out|No route to host". */
	public ConnectException(String host, int port, IOException cause) {
		this("exception during logging in " + reason(cause) + " (" + host + ":" + port + ")", cause);
	}

	private static String reason(IOException e) {
		if (e instanceof SocketTimeoutException) return "Connection timed out";
		if (e instanceof NoRouteToHostException) return "No route to host";
		if (e instanceof UnknownHostException) return "Unknown host " + e.getMessage();
		return String.valueOf(e.getMessage());
	}
}

// Stand-in for SSHTools' scheme handler: opens terminal connections for one scheme (telnet, ssh).
package com.sshtools.profile;

public abstract class SchemeHandler {
	private final String scheme;
	private final int defaultPort;

	protected SchemeHandler(String scheme, int defaultPort) {
		this.scheme = scheme;
		this.defaultPort = defaultPort;
	}

	public String getScheme() {
		return scheme;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	/** Opens a terminal of cols x rows; port 0 or less takes the default. Telnet does not log in (user and password are for SSH). */
	public abstract ProfileTransport connect(String host, int port, String user, String password, int cols, int rows, int timeoutMs)
		throws ProfileException, AuthenticationException;
}

// Stand-in for the Maverick SSH client's failure, with the reason the CLI and terminal layers act on.
package com.maverick.ssh;

import java.io.IOException;

public class SshException extends IOException {
	public static final int CONNECT_FAILED = 1, AUTH_FAILED = 2, CHANNEL_FAILED = 3;
	private final int reason;

	public SshException(String message, int reason, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}

// Stand-in for SSHTools' profile transport: the byte streams of one terminal connection.
package com.sshtools.profile;

import java.io.InputStream;
import java.io.OutputStream;

public interface ProfileTransport {

	InputStream getInputStream();

	OutputStream getOutputStream();

	/** Tells the remote pseudo terminal its new size, where the protocol can. */
	default void setTerminalSize(int cols, int rows) {
	}

	void disconnect();
}

// Stand-in for the in-house CLI API's transport provider: a byte stream to the device's CLI.
package com.adventnet.cli.transport;

import com.adventnet.cli.MaxConnectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CLITransportProvider {

	/** Connects (and, for SSH, authenticates); keepAliveSeconds 0 means none. */
	void open(CLIProtocolOptions options, int keepAliveSeconds) throws ConnectException, LoginException, MaxConnectionException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close();
}

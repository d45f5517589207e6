// Stand-in for the Maverick SSH session channel: the streams of a JSch shell channel.
package com.maverick.ssh;

import com.jcraft.jsch.ChannelShell;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshSession {
	private final ChannelShell channel;
	private final InputStream in;
	private final OutputStream out;

	SshSession(ChannelShell channel) throws IOException {
		this.channel = channel;
		this.in = channel.getInputStream();
		this.out = channel.getOutputStream();
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void setTerminalSize(int cols, int rows) {
		channel.setPtySize(cols, rows, 0, 0);
	}

	public void close() {
		channel.disconnect();
	}
}

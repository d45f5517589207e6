// Stand-in for the in-house CLI API's SSH login options (password login over JSch).
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl extends CLIProtocolOptions {
	private boolean terminalEcho = true;

	public SshProtocolOptionsImpl() {
		super(22);
	}

	/** false asks the device's pseudo terminal not to echo what is sent. */
	public void setTerminalEcho(boolean terminalEcho) { this.terminalEcho = terminalEcho; }
	public boolean isTerminalEcho() { return terminalEcho; }
	public String getDefaultTransportProvider() { return SshTransportProviderImpl.class.getName(); }
}

// Stand-in for the in-house CLI API's protocol options: where and how a CLISession logs in.
package com.adventnet.cli.transport;

public interface CLIProtocolOptions {

	String getRemoteHost();

	int getRemotePort();

	String getLoginName();

	String getPassword();

	/** Command prompts; the device's answer ends at the first line that ends with one of them. */
	String[] getPromptList();

	/** Milliseconds for connecting and logging in. */
	int getLoginTimeout();

	/** Sent when {@link #getLoginPrefixPrompt()} shows before the login completes. */
	String getLoginPrefix();

	String getLoginPrefixPrompt();

	/** Login name prompt of a prompt-driven (telnet) login; null when the transport authenticates. */
	default String getLoginPrompt() {
		return null;
	}

	default String getPasswdPrompt() {
		return null;
	}

	/** Provider used when the session is not given one by name. */
	String getDefaultTransportProvider();
}

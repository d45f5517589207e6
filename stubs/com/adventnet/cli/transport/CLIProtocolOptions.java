// Stand-in for the in-house CLI API's protocol options: where and how a CLISession logs in.
package com.adventnet.cli.transport;

public abstract class CLIProtocolOptions {
	private String host, loginName, password, loginPrefix, loginPrefixPrompt;
	private int port, loginTimeout = 10000;
	private String[] promptList = {"#", ">", "$"};

	protected CLIProtocolOptions(int port) {
		this.port = port;
	}

	public void setRemoteHost(String host) { this.host = host; }
	public String getRemoteHost() { return host; }
	public void setRemotePort(int port) { this.port = port; }
	public int getRemotePort() { return port; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginName() { return loginName; }
	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }
	/** Command prompts; the device's answer ends at the first line that ends with one of them. */
	public void setPromptList(String[] promptList) { this.promptList = promptList; }
	public String[] getPromptList() { return promptList; }
	/** Milliseconds for connecting and logging in. */
	public void setLoginTimeout(int ms) { this.loginTimeout = ms; }
	public int getLoginTimeout() { return loginTimeout; }
	/** Sent when {@link #getLoginPrefixPrompt()} shows before the login completes. */
	public void setLoginPrefix(String loginPrefix) { this.loginPrefix = loginPrefix; }
	public String getLoginPrefix() { return loginPrefix; }
	public void setLoginPrefixPrompt(String loginPrefixPrompt) { this.loginPrefixPrompt = loginPrefixPrompt; }
	public String getLoginPrefixPrompt() { return loginPrefixPrompt; }

	/** Login name prompt of a prompt-driven (telnet) login; null when the transport authenticates. */
	public String getLoginPrompt() {
		return null;
	}

	public String getPasswdPrompt() {
		return null;
	}

	/** Provider used when the session is not given one by name. */
	public abstract String getDefaultTransportProvider();
}

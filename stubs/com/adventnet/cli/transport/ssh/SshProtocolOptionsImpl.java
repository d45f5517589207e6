// Stand-in for the in-house CLI API's SSH login options (password login over JSch).
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl implements CLIProtocolOptions {
	private String host, loginName, password, loginPrefix, loginPrefixPrompt;
	private int port = 22, loginTimeout = 10000;
	private String[] promptList = {"#", ">", "$"};
	private boolean terminalEcho = true;

	public SshProtocolOptionsImpl() {
	}

	public void setRemoteHost(String host) { this.host = host; }
	public String getRemoteHost() { return host; }
	public void setRemotePort(int port) { this.port = port; }
	public int getRemotePort() { return port; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginName() { return loginName; }
	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }
	public void setPromptList(String[] promptList) { this.promptList = promptList; }
	public String[] getPromptList() { return promptList; }
	public void setLoginTimeout(int ms) { this.loginTimeout = ms; }
	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginPrefix(String loginPrefix) { this.loginPrefix = loginPrefix; }
	public String getLoginPrefix() { return loginPrefix; }
	public void setLoginPrefixPrompt(String loginPrefixPrompt) { this.loginPrefixPrompt = loginPrefixPrompt; }
	public String getLoginPrefixPrompt() { return loginPrefixPrompt; }
	/** false asks the device's pseudo terminal not to echo what is sent. */
	public void setTerminalEcho(boolean terminalEcho) { this.terminalEcho = terminalEcho; }
	public boolean isTerminalEcho() { return terminalEcho; }
	public String getDefaultTransportProvider() { return SshTransportProviderImpl.class.getName(); }
}

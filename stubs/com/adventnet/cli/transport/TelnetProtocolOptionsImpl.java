// Stand-in for the in-house CLI API's telnet login options (prompt-driven login over commons-net).
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl implements CLIProtocolOptions {
	private String host, loginName, password, loginPrompt = ":", passwdPrompt = ":", loginPrefix, loginPrefixPrompt;
	private int port = 23, loginTimeout = 10000;
	private String[] promptList = {"#", ">", "$"};

	public TelnetProtocolOptionsImpl() {
	}

	public void setRemoteHost(String host) { this.host = host; }
	public String getRemoteHost() { return host; }
	public void setRemotePort(int port) { this.port = port; }
	public int getRemotePort() { return port; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginName() { return loginName; }
	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }
	public void setLoginPrompt(String loginPrompt) { this.loginPrompt = loginPrompt; }
	public String getLoginPrompt() { return loginPrompt; }
	public void setPasswdPrompt(String passwdPrompt) { this.passwdPrompt = passwdPrompt; }
	public String getPasswdPrompt() { return passwdPrompt; }
	public void setPromptList(String[] promptList) { this.promptList = promptList; }
	public String[] getPromptList() { return promptList; }
	public void setLoginTimeout(int ms) { this.loginTimeout = ms; }
	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginPrefix(String loginPrefix) { this.loginPrefix = loginPrefix; }
	public String getLoginPrefix() { return loginPrefix; }
	public void setLoginPrefixPrompt(String loginPrefixPrompt) { this.loginPrefixPrompt = loginPrefixPrompt; }
	public String getLoginPrefixPrompt() { return loginPrefixPrompt; }
	public String getDefaultTransportProvider() { return TelnetTransportImpl.class.getName(); }
}

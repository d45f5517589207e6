// Stand-in for the in-house CLI API's login credentials of a device (handed to the web terminal's connector).
package com.adventnet.cli.transport;

public class Credentials {
	private final String protocol, host, loginName, password, port;
	private String[] prompt, loginPrompt, passwordPrompt, rootLoginPrompt, rootPasswordPrompt, rootPrompt;
	private String superUserCommand, rootLoginName, rootPassword;

	/** protocol "SSH" or "TELNET"; port as text; privateKey (null from every caller) is not kept. */
	public Credentials(String protocol, String host, String loginName, String password, String port, String privateKey) {
		this.protocol = protocol;
		this.host = host;
		this.loginName = loginName;
		this.password = password;
		this.port = port;
	}

	public String getProtocol() { return protocol; }
	public String getHost() { return host; }
	public String getLoginName() { return loginName; }
	public String getPassword() { return password; }
	public String getPort() { return port; }
	public void setPrompt(String[] prompt) { this.prompt = prompt; }
	public String[] getPrompt() { return prompt; }
	public void setLoginPrompt(String[] loginPrompt) { this.loginPrompt = loginPrompt; }
	public String[] getLoginPrompt() { return loginPrompt; }
	public void setPasswordPrompt(String[] passwordPrompt) { this.passwordPrompt = passwordPrompt; }
	public String[] getPasswordPrompt() { return passwordPrompt; }
	/** Enable / su command run after login. */
	public void setSuperUserCommand(String superUserCommand) { this.superUserCommand = superUserCommand; }
	public String getSuperUserCommand() { return superUserCommand; }
	public void setRootLoginName(String rootLoginName) { this.rootLoginName = rootLoginName; }
	public String getRootLoginName() { return rootLoginName; }
	public void setRootLoginPrompt(String[] rootLoginPrompt) { this.rootLoginPrompt = rootLoginPrompt; }
	public String[] getRootLoginPrompt() { return rootLoginPrompt; }
	public void setRootPassword(String rootPassword) { this.rootPassword = rootPassword; }
	public String getRootPassword() { return rootPassword; }
	public void setRootPasswordPrompt(String[] rootPasswordPrompt) { this.rootPasswordPrompt = rootPasswordPrompt; }
	public String[] getRootPasswordPrompt() { return rootPasswordPrompt; }
	public void setRootPrompt(String[] rootPrompt) { this.rootPrompt = rootPrompt; }
	public String[] getRootPrompt() { return rootPrompt; }
}

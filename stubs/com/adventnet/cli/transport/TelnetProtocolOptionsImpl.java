// Stand-in for the in-house CLI API's telnet login options (prompt-driven login over commons-net).
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions {
	private String loginPrompt = ":", passwdPrompt = ":";

	public TelnetProtocolOptionsImpl() {
		super(23);
	}

	public void setLoginPrompt(String loginPrompt) { this.loginPrompt = loginPrompt; }
	public String getLoginPrompt() { return loginPrompt; }
	public void setPasswdPrompt(String passwdPrompt) { this.passwdPrompt = passwdPrompt; }
	public String getPasswdPrompt() { return passwdPrompt; }
	public String getDefaultTransportProvider() { return TelnetTransportImpl.class.getName(); }
}

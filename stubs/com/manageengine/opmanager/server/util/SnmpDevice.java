// Stand-in for the host's SNMP device settings bean.
package com.manageengine.opmanager.server.util;

public class SnmpDevice {

	private String name, targetHost, community, userName, contextName, authPassword, privPassword;
	private int targetPort = 161, timeout = 5, retries = 1, version, authProtocol, privProtocol;
	private byte securityLevel;

	public SnmpDevice() {
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public int getAuthProtocol() {
		return authProtocol;
	}

	public String getCommunity() {
		return community;
	}

	public String getContextName() {
		return contextName;
	}

	public String getPrivPassword() {
		return privPassword;
	}

	public int getPrivProtocol() {
		return privProtocol;
	}

	public int getRetries() {
		return retries;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getUserName() {
		return userName;
	}

	public int getVersion() {
		return version;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}

	public void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setTargetHost(String targetHost) {
		this.targetHost = targetHost;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}

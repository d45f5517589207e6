// Stand-in for the host's VLAN membership holder of one switch.
package com.manageengine.opmanager.server.vlan;

public class DeviceVlanMembers {

	private String dnsName;
	private String switchName;

	public DeviceVlanMembers() {
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}
}

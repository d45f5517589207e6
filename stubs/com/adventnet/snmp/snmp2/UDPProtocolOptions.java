// Stand-in for the in-house SNMP API's UDP peer options, on SNMP4J's UdpAddress.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.net.InetAddress;
import org.snmp4j.smi.UdpAddress;

/** The remote agent or trap receiver: host (name or address, from the caller) and port, 161 unless set. */
public class UDPProtocolOptions {

	private String host;
	private int port = 161;

	public UDPProtocolOptions() {
	}

	public UDPProtocolOptions(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setRemoteHost(String host) {
		this.host = host;
	}

	public void setRemotePort(int port) {
		this.port = port;
	}

	UdpAddress toAddress() throws IOException {
		if (host == null || host.isEmpty())
			throw new IOException("No remote host set");
		return new UdpAddress(InetAddress.getByName(host), port);
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}

package com.adventnet.ncm.devicemgmt.syslog.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SyslogServer {

	/** The addresses of the inventory's devices, whose syslog messages the server takes in. */
	private static final Set<String> IP_ADDRESSES = ConcurrentHashMap.newKeySet();

	/** Takes in the syslog messages of the device at the address from now on. */
	public static void addIPAddressToList(String ipAddress) {
		// A concurrent set, so threads may add at once; an address added twice is kept once, and a
		// null address throws NullPointerException.
		IP_ADDRESSES.add(ipAddress);
	}
}

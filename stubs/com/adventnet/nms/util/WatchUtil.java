// Stand-in for the host's name lookup: the DNS name of an address, or the address itself when it has none.
package com.adventnet.nms.util;

import java.net.InetAddress;

public class WatchUtil {

	public static String getDNSName(String address) {
		try {
			return InetAddress.getByName(address).getCanonicalHostName();
		} catch (Exception e) {
			return address;
		}
	}
}

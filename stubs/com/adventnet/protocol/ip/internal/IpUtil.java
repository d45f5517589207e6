// Stand-in for the host's IPv4 address arithmetic (0 for what is no IPv4 address).
package com.adventnet.protocol.ip.internal;

public class IpUtil {

	public static String convertAddr(long address) {
		return ((address >> 24) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 8) & 0xff) + "." + (address & 0xff);
	}

	public static long getAddrLong(String address) {
		if (address == null) {
			return 0;
		}
		String[] parts = address.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long value = 0;
		try {
			for (String part : parts) {
				int octet = Integer.parseInt(part);
				if (octet < 0 || octet > 255) {
					return 0;
				}
				value = (value << 8) | octet;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}

package com.adventnet.ncm.client.admin.proxy;

public class HttpUtil {

	public static boolean testInternetConnectivity() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static boolean testStratusServerConnectivity() {
		throw new UnsupportedOperationException("unwritten");
	}
}

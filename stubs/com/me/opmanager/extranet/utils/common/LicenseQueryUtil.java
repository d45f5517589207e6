// Stand-in for the host's licence query utility: no licence query can be made (-1).
package com.me.opmanager.extranet.utils.common;

public class LicenseQueryUtil {

	private static final LicenseQueryUtil INSTANCE = new LicenseQueryUtil();

	public LicenseQueryUtil() {
	}

	public static LicenseQueryUtil getInstance() {
		return INSTANCE;
	}

	public int getRequestId() {
		return -1;
	}
}

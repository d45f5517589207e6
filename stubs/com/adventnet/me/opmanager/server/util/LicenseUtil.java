// Stand-in for the host's licence utility: no licence, so every module is expired and no evaluation days are left.
package com.adventnet.me.opmanager.server.util;

public class LicenseUtil {

	private static final LicenseUtil INSTANCE = new LicenseUtil();

	public LicenseUtil() {
	}

	public static LicenseUtil getInstance() {
		return INSTANCE;
	}

	public static String getProductName() {
		return "NCM";
	}

	public long getRemainingEvalutionDaysForAddon(String addon) {
		return 0L;
	}

	public boolean isModuleExpired(String module) {
		return true;
	}
}

// Stand-in for the host's licence framework: there is no licence object, and no element-based licence unless the
// setting ncm.license.elementBased (a system property, for tests) says the licence counts elements.
package com.me.opmanager.server.license;

import com.adventnet.tools.prevalent.Wield;
import java.util.logging.Logger;

public class LicenseFrameWorkAPI {

	private static final Logger LOGGER = Logger.getLogger(LicenseFrameWorkAPI.class.getName());
	private static final LicenseFrameWorkAPI INSTANCE = new LicenseFrameWorkAPI();

	public LicenseFrameWorkAPI() {
	}

	public static LicenseFrameWorkAPI getInstance() {
		return INSTANCE;
	}

	public Wield getLicenseObject() {
		return null;
	}

	public boolean isElementBasedLicense() {
		return Boolean.getBoolean("ncm.license.elementBased");
	}

	/** Without a licence there are no available counts to load. */
	public void loadAvailableCountCache() {
		LOGGER.fine("No licence: no available-count cache");
	}
}

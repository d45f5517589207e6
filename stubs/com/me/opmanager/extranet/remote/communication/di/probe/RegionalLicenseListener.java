// Stand-in for the host's regional licence listener: no licence and no NOC, so nothing is sent.
package com.me.opmanager.extranet.remote.communication.di.probe;

import java.util.logging.Logger;

public class RegionalLicenseListener {

	private static final Logger LOGGER = Logger.getLogger(RegionalLicenseListener.class.getName());
	private static final RegionalLicenseListener INSTANCE = new RegionalLicenseListener();

	public RegionalLicenseListener() {
	}

	public static RegionalLicenseListener getInstance() {
		return INSTANCE;
	}

	public void sendLicenseDataToNOC(int operation, int requestId, int module) {
		LOGGER.fine("No licence data to send (request " + requestId + ")");
	}
}

package com.adventnet.ncm.devicemgmt;

import com.adventnet.ncm.util.NCMServerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The discovery report: the outcome of adding each discovered address of a discovery profile
 * (NCMDiscoveryReport), e.g. "1_SUCCESS" or "2_DEVICE_ALREADY_EXISTS".
 */
public class NCMDiscoveryReportManager {

	private static final Logger LOGGER = Logger.getLogger(NCMDiscoveryReportManager.class.getName());
	private static final NCMDiscoveryReportManager INSTANCE = new NCMDiscoveryReportManager();

	public NCMDiscoveryReportManager() {
	}

	public static NCMDiscoveryReportManager getInstance() {
		return INSTANCE;
	}

	/** Sets the status of the address in the profile's report, adding its entry when it has none; failures are logged. */
	public void addRecordForStatusChange(String ipAddress, String profileId, String status) {
		// Errors are logged and swallowed, so callers never learn that the status was not stored.
		// The entry is keyed by address and profile together, so an address has one status per
		// profile.
		try {
			NCMServerUtil.setRowValue("NCMDiscoveryReport", "STATUS", status, "IPADDRESS", ipAddress, "PROFILEID", profileId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to record the discovery status " + status + " of " + ipAddress, e);
		}
	}
}

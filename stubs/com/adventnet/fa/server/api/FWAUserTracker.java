// Stand-in for the host's firewall-module usage tracker: a no-op hook that logs.
package com.adventnet.fa.server.api;

import java.util.logging.Logger;

public class FWAUserTracker {

	private static final Logger LOGGER = Logger.getLogger(FWAUserTracker.class.getName());
	private static final FWAUserTracker INSTANCE = new FWAUserTracker();

	public FWAUserTracker() {
	}

	public static FWAUserTracker getInstance() {
		return INSTANCE;
	}

	public void addOrIncrementFWAClientStatistics(String property) {
		LOGGER.finest("Firewall usage " + property);
	}
}

// Stand-in for the host's cached API user entry: authorization is asked of UserUtil.
package com.adventnet.me.opmanager.server.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerAPICache {

	private static final Logger LOGGER = Logger.getLogger(OpManagerAPICache.class.getName());
	private final Long loginId;

	public OpManagerAPICache(Long loginId) {
		this.loginId = loginId;
	}

	public boolean isUserAuthorized() {
		try {
			return UserUtil.getInstance().isUserAuthorized(loginId);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the roles of login " + loginId, e);
			return false;
		}
	}
}

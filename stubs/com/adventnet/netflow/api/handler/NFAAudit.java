// Stand-in for the host's NetFlow audit: an audit hook that logs.
package com.adventnet.netflow.api.handler;

import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NFAAudit {

	private static final Logger LOGGER = Logger.getLogger(NFAAudit.class.getName());
	private static final NFAAudit INSTANCE = new NFAAudit();

	public NFAAudit() {
	}

	public static NFAAudit getInstance() {
		return INSTANCE;
	}

	public void addToauditDB(String operation, long deviceId, String status, String description, HttpServletRequest request) {
		LOGGER.info("Audit " + operation + " [" + status + "] device " + deviceId + ": " + description
				+ (request != null ? " from " + request.getRemoteAddr() : ""));
	}
}

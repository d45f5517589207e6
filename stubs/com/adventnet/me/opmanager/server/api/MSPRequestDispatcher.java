// Stand-in for the host's MSP request dispatcher: a standalone server has no probes to forward a request to.
package com.adventnet.me.opmanager.server.api;

import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MSPRequestDispatcher {

	private static final Logger LOGGER = Logger.getLogger(MSPRequestDispatcher.class.getName());
	private static final MSPRequestDispatcher INSTANCE = new MSPRequestDispatcher();

	public MSPRequestDispatcher() {
	}

	public static MSPRequestDispatcher getInstance() {
		return INSTANCE;
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response, String probeNames, boolean waitForResponse) {
		LOGGER.info("No probe to forward " + request.getRequestURI() + " to (probes: " + probeNames + ")");
	}
}

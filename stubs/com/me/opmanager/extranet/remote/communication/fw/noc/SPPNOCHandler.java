// Stand-in for the host's central-to-probe channel: a standalone server has no probes.
package com.me.opmanager.extranet.remote.communication.fw.noc;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import java.util.logging.Logger;

public class SPPNOCHandler {

	private static final Logger LOGGER = Logger.getLogger(SPPNOCHandler.class.getName());
	private static final SPPNOCHandler INSTANCE = new SPPNOCHandler();

	public SPPNOCHandler() {
	}

	public static SPPNOCHandler getInstance() {
		return INSTANCE;
	}

	public void sendDataToPeer(String probe, DataObject data, int transferId) {
		LOGGER.fine("No probe " + probe + ": transfer " + transferId + " not sent");
	}
}

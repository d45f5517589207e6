// Stand-in for the host's probe-to-central channel: a standalone server has no central server and no region.
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import java.util.logging.Logger;

public class NOCServerCommAPI {

	private static final Logger LOGGER = Logger.getLogger(NOCServerCommAPI.class.getName());
	private static final NOCServerCommAPI INSTANCE = new NOCServerCommAPI();

	public NOCServerCommAPI() {
	}

	public static NOCServerCommAPI getInstance() {
		return INSTANCE;
	}

	public String getRegionID() {
		return null;
	}

	public void sendData(DataObject data, int transferId, int priority) {
		LOGGER.fine("No central server: transfer " + transferId + " not sent");
	}
}

// Stand-in for the host's central-to-probe channel: the data is handed on within this machine to the probe's
// receivers (LocalChannel, destination = the probe's region).
package com.me.opmanager.extranet.remote.communication.fw.noc;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;

public class SPPNOCHandler {

	private static final SPPNOCHandler INSTANCE = new SPPNOCHandler();

	public SPPNOCHandler() {
	}

	public static SPPNOCHandler getInstance() {
		return INSTANCE;
	}

	public void sendDataToPeer(String probe, DataObject data, int transferId) {
		LocalChannel.send(probe, transferId, 1, data);
	}
}

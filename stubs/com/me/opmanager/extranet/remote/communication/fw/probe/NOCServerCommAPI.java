// Stand-in for the host's probe-to-central channel: this probe's region is the system property ncm.ee.region (none on a
// standalone server); the data is handed on within this machine to the central server's receivers (LocalChannel.CENTRAL).
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;

public class NOCServerCommAPI {

	private static final NOCServerCommAPI INSTANCE = new NOCServerCommAPI();

	public NOCServerCommAPI() {
	}

	public static NOCServerCommAPI getInstance() {
		return INSTANCE;
	}

	public String getRegionID() {
		return System.getProperty("ncm.ee.region");
	}

	public void sendData(DataObject data, int transferId, int priority) {
		LocalChannel.send(LocalChannel.CENTRAL, transferId, priority, data);
	}
}

// Stand-in for the host's device sync queue: the device is entered at once in the host topology (ManagedObject, TopoObject) under its address.
package com.manageengine.opmanager.server.util;

import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.persistence.DataAccessException;
import java.util.logging.Logger;

public class DeviceSynchHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceSynchHandler.class.getName());
	private static final DeviceSynchHandler INSTANCE = new DeviceSynchHandler();

	public DeviceSynchHandler() {
	}

	public static DeviceSynchHandler getInstance() {
		return INSTANCE;
	}

	public void addDeviceInQueue(String ipAddress, String module, long resourceId) throws DataAccessException {
		HostDB.update("INSERT INTO ManagedObject (NAME, MANAGED) VALUES (?, TRUE) ON CONFLICT (NAME) DO NOTHING", ipAddress);
		HostDB.update("INSERT INTO TopoObject (NAME, IPADDRESS, ISNODE) VALUES (?, ?, TRUE) ON CONFLICT (NAME) DO NOTHING", ipAddress, ipAddress);
		LOGGER.fine(module + " device " + resourceId + " (" + ipAddress + ") is in the topology");
	}
}

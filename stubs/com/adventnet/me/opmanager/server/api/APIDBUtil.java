// Stand-in for the host's API database utility: a device's topology entry (TopoObject/ManagedObject) by IP address.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.HostDB;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIDBUtil {

	private static final APIDBUtil INSTANCE = new APIDBUtil();

	public APIDBUtil() {
	}

	public static APIDBUtil getInstance() {
		return INSTANCE;
	}

	/** IPAddress, Name and Moid of the node with this IP; an empty map when the topology has none. */
	public Map getOPMDetails(String ipAddress) throws Exception {
		Map details = new HashMap();
		List<Map<String, Object>> rows = HostDB.query("SELECT t.NAME, t.IPADDRESS, m.MOID FROM TopoObject t LEFT JOIN ManagedObject m ON m.NAME = t.NAME"
				+ " WHERE t.IPADDRESS = ? ORDER BY t.NAME", ipAddress);
		if (!rows.isEmpty()) {
			details.put("IPAddress", rows.get(0).get("IPADDRESS"));
			details.put("Name", rows.get(0).get("NAME"));
			details.put("Moid", rows.get(0).get("MOID"));
		}
		return details;
	}
}

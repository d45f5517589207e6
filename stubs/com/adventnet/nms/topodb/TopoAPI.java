// Stand-in for the host's topology API: managed objects by name from the ManagedObject table.
package com.adventnet.nms.topodb;

import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.persistence.DataAccessException;
import java.util.List;
import java.util.Map;

public class TopoAPI {

	public static final TopoAPI INSTANCE = new TopoAPI();

	/** The object of that name, or null when the topology has none. */
	public ManagedObject getByName(String name) throws DataAccessException {
		List<Map<String, Object>> rows = HostDB.query("SELECT MANAGED FROM ManagedObject WHERE NAME = ?", name);
		return rows.isEmpty() ? null : new ManagedObject(Boolean.TRUE.equals(rows.get(0).get("MANAGED")));
	}
}

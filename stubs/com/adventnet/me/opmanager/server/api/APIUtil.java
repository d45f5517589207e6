// Stand-in for the host's API utility: the caller comes from APIThreadLocal, API keys from the APIKey table, topology from ManagedObject.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.persistence.DataAccessException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;

public class APIUtil {

	private static final APIUtil INSTANCE = new APIUtil();

	public APIUtil() {
	}

	public static APIUtil getInstance() {
		return INSTANCE;
	}

	public List JSONArrayToList(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.get(i));
		}
		return list;
	}

	/** A standalone NCM server does not monitor availability. */
	public List getAvailGraphDataForDevice(String deviceName) {
		return new ArrayList();
	}

	public Long getLoginId() {
		String id = current("LOGIN_ID");
		return id == null ? null : Long.valueOf(id);
	}

	/** LOGIN_ID, USER_NAME and USERID (the login id) of the key's login; null for an unknown key. */
	public Properties getUserDetailsForKey(String apiKey) throws DataAccessException {
		if (apiKey == null) {
			return null;
		}
		List<Map<String, Object>> rows = HostDB.query("SELECT l.LOGIN_ID, l.NAME FROM APIKey k JOIN AaaLogin l ON l.LOGIN_ID = k.LOGIN_ID WHERE k.API_KEY = ?", apiKey);
		if (rows.isEmpty()) {
			return null;
		}
		Properties p = new Properties();
		p.setProperty("LOGIN_ID", String.valueOf(rows.get(0).get("LOGIN_ID")));
		p.setProperty("USERID", String.valueOf(rows.get(0).get("LOGIN_ID")));
		p.setProperty("USER_NAME", (String) rows.get(0).get("NAME"));
		p.setProperty("apiKey", apiKey);
		return p;
	}

	public String getUserId() {
		return current("USERID");
	}

	/** Sets the managed flag of the named object; 1 when it was changed, 0 when no such object exists. */
	public int setManaged(Object context, String name, String type, boolean managed) throws DataAccessException {
		return HostDB.update("UPDATE ManagedObject SET MANAGED = ? WHERE NAME = ?", managed, name) > 0 ? 1 : 0;
	}

	private static String current(String key) {
		Properties p = (Properties) APIThreadLocal.get();
		return p == null ? null : p.getProperty(key);
	}
}

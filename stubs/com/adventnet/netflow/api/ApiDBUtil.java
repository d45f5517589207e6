// Stand-in for the host's NetFlow database utility: no NetFlow devices; SNMP credential versions from CredentialManager.
package com.adventnet.netflow.api;

import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.persistence.DataAccessException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ApiDBUtil {

	private static final ApiDBUtil INSTANCE = new ApiDBUtil();

	public ApiDBUtil() {
	}

	public static ApiDBUtil getInstance() {
		return INSTANCE;
	}

	public HashSet getNFADevice() {
		return new HashSet();
	}

	/** CREDENTIALTYPE ("V1", "V3", ...) of the credential, null when there is none. */
	public String getSNMPVersion(String credentialName) throws DataAccessException {
		List<Map<String, Object>> rows = HostDB.query("SELECT CREDENTIALTYPE FROM CredentialManager WHERE CREDENTIALNAME = ?", credentialName);
		return rows.isEmpty() ? null : (String) rows.get(0).get("CREDENTIALTYPE");
	}
}

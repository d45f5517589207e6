// Stand-in for the host's user utility: roles come from the AaaLogin/AaaAccount/AaaAuthorizedRole/AaaRole tables; no MSP customers on a standalone server.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.persistence.DataAccessException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserUtil {

	/** Role name that marks a read-only administrator (power user). */
	private static final String RO_ADMIN_ROLE = "ReadOnlyAdmin";
	private static final String ROLES_SQL = "SELECT r.NAME FROM AaaAccount a JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
			+ " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID ";
	private static final UserUtil INSTANCE = new UserUtil();

	public UserUtil() {
	}

	public static UserUtil getInstance() {
		return INSTANCE;
	}

	/** No MSP user types on a standalone server. */
	public String getMSPUserType(Long loginId) {
		return null;
	}

	public List<String> getRoleListForApiKey(String apiKey) throws DataAccessException {
		return names(HostDB.query(ROLES_SQL + "JOIN APIKey k ON k.LOGIN_ID = a.LOGIN_ID WHERE k.API_KEY = ? ORDER BY r.NAME", apiKey));
	}

	public List<String> getRoleListForLoginId(Long loginId) throws DataAccessException {
		return names(HostDB.query(ROLES_SQL + "WHERE a.LOGIN_ID = ? ORDER BY r.NAME", loginId));
	}

	public boolean isCustomerLogin(String userId) {
		return false;
	}

	public boolean isROAdmin(Long loginId) throws DataAccessException {
		return getRoleListForLoginId(loginId).contains(RO_ADMIN_ROLE);
	}

	/** A login is authorized when it holds at least one role. */
	public boolean isUserAuthorized(Long loginId) throws DataAccessException {
		return loginId != null && !getRoleListForLoginId(loginId).isEmpty();
	}

	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> list = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			list.add((String) row.get("NAME"));
		}
		return list;
	}
}

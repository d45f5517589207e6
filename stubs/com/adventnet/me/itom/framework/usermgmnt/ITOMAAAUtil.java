// Stand-in for the host's AAA utility: permissions are the AaaRole names granted to a login (the roles Administrator and
// superadmin hold every permission the module asks for); the caller comes from APIThreadLocal.
package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.persistence.DataAccessException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ITOMAAAUtil {

	private static final List<String> ALL_PERMISSIONS = Arrays.asList("ncmDevMgmtRead", "ncmDevMgmtWrite", "ncmDevGroupsRead", "ncmComplianceRead",
			"ncmFirmwareVulnerabilityRead");

	/** True when the calling user holds at least one of the permissions. */
	public static boolean checkUserHasAnyPermission(List<String> permissions) throws DataAccessException {
		Long loginId = APIUtil.getInstance().getLoginId();
		return loginId != null && !Collections.disjoint(getPermissionsForUser(loginId), permissions);
	}

	public static Set<String> getPermissionsForUser(Long loginId) throws DataAccessException {
		Set<String> permissions = new LinkedHashSet<>(UserUtil.getInstance().getRoleListForLoginId(loginId));
		if (permissions.contains("Administrator") || permissions.contains("superadmin")) {
			permissions.addAll(ALL_PERMISSIONS);
		}
		return permissions;
	}

	/** The first login holding the superadmin role; "admin" when none does. */
	public static String getSuperAdminUserName() throws DataAccessException {
		List<Map<String, Object>> rows = HostDB.query("SELECT l.NAME FROM AaaLogin l JOIN AaaAccount a ON a.LOGIN_ID = l.LOGIN_ID"
				+ " JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID"
				+ " WHERE r.NAME = ? ORDER BY l.LOGIN_ID", "superadmin");
		return rows.isEmpty() ? "admin" : (String) rows.get(0).get("NAME");
	}
}

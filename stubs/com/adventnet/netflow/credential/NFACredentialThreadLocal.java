// Stand-in for the host's NetFlow caller context: whether the calling user (APIThreadLocal) holds a role.
package com.adventnet.netflow.credential;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.persistence.DataAccessException;

public class NFACredentialThreadLocal {

	public static boolean isUserRole(String role) throws DataAccessException {
		Long loginId = APIUtil.getInstance().getLoginId();
		return loginId != null && UserUtil.getInstance().getRoleListForLoginId(loginId).contains(role);
	}
}

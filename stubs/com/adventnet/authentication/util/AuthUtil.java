// Stand-in for the host's authentication utility: the credential of the calling user (APIThreadLocal), null when none is bound.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import java.util.Properties;

public class AuthUtil {

	public static Credential getUserCredential() {
		Properties p = (Properties) APIThreadLocal.get();
		if (p == null || p.getProperty("LOGIN_ID") == null) {
			return null;
		}
		return new Credential(Long.valueOf(p.getProperty("LOGIN_ID")));
	}
}

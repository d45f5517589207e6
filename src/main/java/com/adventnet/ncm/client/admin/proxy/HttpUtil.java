package com.adventnet.ncm.client.admin.proxy;

import com.adventnet.ncm.util.SystemProperties;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reachability of the outside addresses the server uses, each a setting: ncm.internet.check.url (a site
 * that tells whether the internet is reachable) and ncm.firmvuln.feed.url (the online vulnerability data
 * feed). An address that is not set counts as not reachable.
 */
public class HttpUtil {

	private static final Logger LOGGER = Logger.getLogger(HttpUtil.class.getName());

	public static boolean testInternetConnectivity() {
		return isReachable(SystemProperties.getInstance().get("ncm.internet.check.url"));
	}

	public static boolean testStratusServerConnectivity() {
		return isReachable(SystemProperties.getInstance().get("ncm.firmvuln.feed.url"));
	}

	/** Whether the address answers an HTTP request (any status below 500) within 10 seconds. */
	private static boolean isReachable(String address) {
		if (address == null || address.trim().length() == 0) {
			return false;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address.trim()).openConnection();
			// Connect and read each have their own 10-second limit.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// HEAD asks only for the headers, with no body.
			conn.setRequestMethod("HEAD");
			int code = conn.getResponseCode();
			conn.disconnect();
			// Any answer below 500, e.g. 403 or 404, counts as reachable; 5xx counts as down.
			return code < 500;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "{0} is not reachable: {1}", new Object[] { address, e.toString() });
			return false;
		}
	}
}

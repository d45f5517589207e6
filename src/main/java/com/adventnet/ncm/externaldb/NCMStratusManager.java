package com.adventnet.ncm.externaldb;

import com.adventnet.ncm.util.SystemProperties;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The online data service (EOL data, shared device templates): its address is the setting ncm.creator.url; a
 * data set is read with a GET of that address with type=<name>.
 */
public class NCMStratusManager {

	private static final Logger LOGGER = Logger.getLogger(NCMStratusManager.class.getName());

	/** The text of the data set, or null when no address is set or the service does not answer with it. */
	public static String getData(String type) {
		String address = SystemProperties.getInstance().get("ncm.creator.url");
		if (address == null || address.trim().isEmpty()) {
			LOGGER.log(Level.WARNING, "No address of the online data service (ncm.creator.url)");
			return null;
		}
		try {
			// A second parameter joins with "&" when the address already has a query. E.g.
			// ".../data?v=2" with type "EOL" gives ".../data?v=2&type=EOL". A null type throws and
			// gives null.
			URL url = new URL(address.trim() + (address.contains("?") ? "&" : "?") + "type=" + URLEncoder.encode(type, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Bounds of 30 s to connect and 60 s to read keep a silent service from holding the
			// caller.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != 200) {
				LOGGER.log(Level.WARNING, "The online data service answered {0} for {1}", new Object[]{conn.getResponseCode(), type});
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				// The body is read as UTF-8.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read " + type + " from the online data service", e);
			// Any failure gives null, as for a missing address, so callers must handle null.
			return null;
		}
	}
}

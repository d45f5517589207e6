// Stand-in for the host's database configuration: database.properties, system properties win.
package com.adventnet.db.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DBSettings {

	private static final Logger LOGGER = Logger.getLogger(DBSettings.class.getName());
	private static final Properties DEFAULTS = new Properties();
	private static Properties file;

	static {
		DEFAULTS.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/ncm");
		DEFAULTS.setProperty("db.user", "postgres");
		DEFAULTS.setProperty("db.password", "");
	}

	private DBSettings() {
	}

	/** db.url, db.user, db.password. */
	public static synchronized String get(String key) {
		String v = System.getProperty(key);
		if (v != null) {
			return v;
		}
		if (file == null) {
			file = new Properties(DEFAULTS);
			try (InputStream in = DBSettings.class.getResourceAsStream("/database.properties")) {
				if (in != null) {
					file.load(in);
				}
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Cannot read database.properties, using the defaults", e);
			}
		}
		return file.getProperty(key);
	}
}

// Stand-in for the host's PersistenceInitializer, on PostgreSQL (settings in DBSettings).
package com.adventnet.persistence;

import com.adventnet.db.api.DBSettings;
import com.adventnet.db.api.RelationalAPI;
import java.util.logging.Logger;

/** initialize creates the schema where it is missing; stopDB closes the pooled connections. */
public class PersistenceInitializer {

	private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());

	/** DBName is postgres; other keys come from DBSettings (database.properties / system properties). */
	public static String getConfigurationValue(String key) {
		return "DBName".equals(key) ? "postgres" : DBSettings.get(key);
	}

	public static void initialize(String confDirectory) throws Exception {
		LOGGER.info("Initializing persistence (configuration " + confDirectory + ")");
		RelationalAPI.getInstance().createSchemaIfMissing();
	}

	/** The host's modules are not loaded here: every table comes from the schema files. */
	public static void loadModule(String moduleName) {
		LOGGER.fine("Module " + moduleName + ": its tables come from the schema files");
	}

	public static void stopDB() {
		RelationalAPI.getInstance().closeConnections();
	}
}

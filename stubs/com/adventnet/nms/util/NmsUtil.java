// Stand-in for the host's NMS utility: a standalone NCM server (no OpManager/NetFlow/firewall modules, no MSP/RMM, no probe or central).
package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.nms.topodb.TopoAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class NmsUtil {

	private static final Logger LOGGER = Logger.getLogger(NmsUtil.class.getName());
	/** Server roles: 1 central, 2 probe; a standalone server is neither. */
	private static final int STANDALONE = 0;
	public static boolean isFWA = false;
	public static boolean isFWADistributed = false;
	public static boolean isMSPEdition = false;
	public static boolean isNCM = true;
	public static boolean isNCMEE = false;
	public static boolean isNetFlow = false;
	public static boolean isNetFlowDE = false;
	public static boolean isOPM = false;
	public static boolean isOPMPLUS = false;
	public static boolean isOpUtils = false;
	public static boolean isRMMCentral = false;
	public static boolean isRMMEdition = false;
	public static boolean isRMMProbe = false;
	private static final MailServers MAIL_SERVERS = new MailServers();
	/** Mail server settings by SERVERID (1 the primary), keys the lower-case MailServerDetails columns; read at first use. */
	public static Map<Integer, Properties> mailServerDetailsHash = MAIL_SERVERS;
	public static final RelApi relapi = new RelApi();

	/** The text of the key in the project's bundle resources/ApplicationResources, or the key itself. */
	public static String GetString(String key) {
		if (key == null) {
			return null;
		}
		try {
			return ResourceBundle.getBundle("resources/ApplicationResources", Locale.ENGLISH).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static Object getAPI(String name) {
		return "TopoAPI".equals(name) ? TopoAPI.INSTANCE : null;
	}

	/** The installation's role: the system property ncm.server.role (1 central, 2 probe), a standalone server (0) when not set. */
	public static int getServerRole() {
		return Integer.getInteger("ncm.server.role", STANDALONE);
	}

	public static boolean hasPrimaryMailServerSettings() {
		loadMailServerSettings();
		Properties primary = mailServerDetailsHash.get(1);
		return primary != null && primary.getProperty("servername", "").trim().length() > 0;
	}

	/** (Re)reads the MailServerDetails table. */
	public static void loadMailServerSettings() {
		try {
			Map<Integer, Properties> settings = new Hashtable<>();
			for (Map<String, Object> row : HostDB.query("SELECT * FROM MailServerDetails")) {
				Properties p = new Properties();
				for (Map.Entry<String, Object> e : row.entrySet()) {
					if (e.getValue() != null) {
						p.setProperty(e.getKey().toLowerCase(Locale.ROOT), String.valueOf(e.getValue()));
					}
				}
				settings.put(((Number) row.get("SERVERID")).intValue(), p);
			}
			synchronized (MAIL_SERVERS) {
				MAIL_SERVERS.clear();
				MAIL_SERVERS.putAll(settings);
				MAIL_SERVERS.loaded = true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the mail server settings: {0}", String.valueOf(e.getCause() != null ? e.getCause() : e));
		}
	}

	private static final class MailServers extends Hashtable<Integer, Properties> {

		private volatile boolean loaded;

		@Override
		public synchronized Properties get(Object key) {
			if (!loaded) {
				loadMailServerSettings();
			}
			return super.get(key);
		}
	}

	/** The host's plain-SQL access: query(sql) answers a detached result set. */
	public static class RelApi {

		public ResultSet query(String sql) throws Exception {
			try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
				CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
				rows.populate(rs);
				return rows;
			}
		}
	}
}

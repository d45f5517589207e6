/*
 * Tracks device firmware. getFirmwareInfo reads the current OS type and version from NCMResource,
 * and a caller passes that map as the former state to checkPropertyChangeAndNotify together with
 * newly found values. When they differ, a history row is inserted over plain JDBC, and the
 * per-device pointer to the newest history row is upserted on the same connection. Only then is
 * the change logged.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMHardwarePropsUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMHardwarePropsUtil.class.getName());

	/**
	 * When the OS type or version given (null or empty: unchanged) differs from the device's former
	 * firmware (getFirmwareInfo), records the new firmware in the device's firmware history
	 * (NCMResourceFirmwareHistory, the latest in NCMResFirmwareMaxVersion) and logs the change.
	 */
	public static void checkPropertyChangeAndNotify(Long resourceId, HashMap formerInfo, String osType, String osVersion) throws Exception {
		String formerType = formerInfo == null ? null : (String) formerInfo.get("OSTYPE");
		String formerVersion = formerInfo == null ? null : (String) formerInfo.get("OSVERSION");
		// A missing new value falls back to the former one, so a device that reports only its
		// version keeps its type: former type T at 1.0, given "" and 2.0, records T 2.0.
		String newType = osType == null || osType.isEmpty() ? formerType : osType;
		String newVersion = osVersion == null || osVersion.isEmpty() ? formerVersion : osVersion;
		// Objects.equals counts two nulls as equal, so no former info together with no new values
		// writes nothing.
		if (Objects.equals(formerType, newType) && Objects.equals(formerVersion, newVersion)) {
			return;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			long historyId;
			// RETURNING hands back the generated DEVICE_INFO_ID as a result set, which is why
			// executeQuery runs this INSERT; the next statement needs that id.
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO NCMResourceFirmwareHistory (RESOURCEID, OSVERSION, OSTYPE, UPDATEDTIME) VALUES (?, ?, ?, ?) RETURNING DEVICE_INFO_ID")) {
				ps.setLong(1, resourceId);
				ps.setString(2, newVersion);
				ps.setString(3, newType);
				ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					historyId = rs.getLong(1);
				}
			}
			// ON CONFLICT on RESOURCEID makes this an upsert: a device's first change adds its
			// row, and each later change overwrites MAX_ID with the newest history id.
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO NCMResFirmwareMaxVersion (RESOURCEID, MAX_ID) VALUES (?, ?) ON CONFLICT (RESOURCEID) DO UPDATE SET MAX_ID = EXCLUDED.MAX_ID")) {
				ps.setLong(1, resourceId);
				ps.setLong(2, historyId);
				ps.executeUpdate();
			}
		}
		LOGGER.log(Level.INFO, "Firmware of resource {0} changed from {1} {2} to {3} {4}", new Object[] { resourceId, formerType, formerVersion, newType, newVersion });
	}

	/** The device's current firmware: OSTYPE and OSVERSION of its NCMResource row (empty for an unknown device). */
	public static HashMap<String,String> getFirmwareInfo(Long resourceId) throws Exception {
		HashMap<String, String> info = new HashMap<String, String>();
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
		Row row = dobj.getFirstRow("NCMResource");
		// An unknown device leaves the map empty, which checkPropertyChangeAndNotify reads as both
		// former values being null.
		if (row != null) {
			info.put("OSTYPE", (String) row.get("OSTYPE"));
			info.put("OSVERSION", (String) row.get("OSVERSION"));
		}
		return info;
	}
}

package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.ApiTestBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts inventory devices into the database as discovery leaves them: the device and its NCMResource
 * row, its template with personality and vendor, its state, and its address in the host topology.
 */
public abstract class InventoryTestBase extends ApiTestBase {

	/**
	 * A device of the personality (display name; its name without blanks is the personality and
	 * DISPLAYTYPE), ready (READY state, operation None/NOT_YET, credentials not valid) and managed,
	 * with its interface resource "IF_<ip>"; answers its RESOURCEID.
	 */
	protected long addDevice(String name, String ip, String personality, String model, String osVersion) throws Exception {
		long templateId = template(personality);
		long resId = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES (?, ?) RETURNING RESOURCEID", name, personality.replace(" ", ""));
		sql("INSERT INTO NCMResource (RESOURCEID, SERIES, MODEL, OSTYPE, OSVERSION, MACADDRESS, IMAGEFILENAME, SERIALNUMBER) VALUES (?, ?, ?, ?, ?, '[NA]', '[NA]', ?)",
				resId, "S-" + model, model, "IOS", osVersion, "SN-" + name);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", resId, templateId);
		sql("INSERT INTO NCMResourceStateHolder (RESOURCEID, STATUS) VALUES (?, 'READY')", resId);
		sql("INSERT INTO NCMOperationStateHolder (RESOURCEID, OPERATIONTYPE, OPERATIONSTATUS, LASTOPERATIONTIME) VALUES (?, 'None', 'NOT_YET', 0)", resId);
		sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (?, FALSE)", resId);
		sql("INSERT INTO ManagedStateHolder (RESOURCEID, MANAGED) VALUES (?, TRUE)", resId);
		sql("INSERT INTO NetworkElement (RESOURCEID, NETWORKELEMENTNAME) VALUES (?, ?)", resId, ip);
		long ifId = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES (?, 'Interface') RETURNING RESOURCEID", "IF_" + ip);
		sql("INSERT INTO NEComponent (RESOURCEID, NETWORKELEMENTID) VALUES (?, ?)", ifId, resId);
		long addressId = insert("INSERT INTO IPv4Address (ADDRESS) VALUES (?) RETURNING ADDRESSID", ip);
		sql("INSERT INTO NEInterface (RESOURCEID, NEINTERFACEADDRESSID, INTERFACENAME, ISPRIMARY) VALUES (?, ?, ?, TRUE)", ifId, addressId, ip);
		sql("INSERT INTO NEDetails (RESOURCEID, SYSTEMDESCRIPTION, SYSTEMLOCATION) VALUES (?, ?, 'lab')", resId, personality + " " + model);
		sql("INSERT INTO SnmpConnectionSpec (ConnectionID, SnmpVersion, Community, WriteCommunity) VALUES (?, 1, 'public', 'private')", "Snmp_" + ip);
		sql("INSERT INTO IPParameters (TransportParamsID, RemoteHost, RemotePort, SubNetMask) VALUES (?, ?, 161, '255.255.255.0')", "Snmp_" + ip, ip);
		sql("INSERT INTO ResourceConnection (RESOURCEID, CONNECTIONSPECID) VALUES (?, ?)", resId, "Snmp_" + ip);
		sql("INSERT INTO CLITransportParameters (RESOURCEID, PropertyName, PropertyValue) VALUES (?, 'RemoteHost', ?), (?, 'RemotePort', '22')", resId, ip, resId);
		return resId;
	}

	/** The cells of that column of the grid's rows, separated by commas. */
	protected static String column(JSONObject grid, int cell) {
		StringBuilder sb = new StringBuilder();
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			sb.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getJSONArray("cell").get(cell));
		}
		return sb.toString();
	}

	/** The first column of the first row the query answers; null when it answers none. */
	protected Object sqlValue(String query, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** The template of that personality (display name), made with its vendor on first use. */
	protected long template(String personality) throws Exception {
		String name = personality.replace(" ", "");
		long personalityId = insert("INSERT INTO NCMPersonality (PERSONALITYNAME, DISPLAYNAME) VALUES (?, ?) ON CONFLICT (PERSONALITYNAME)"
				+ " DO UPDATE SET DISPLAYNAME = EXCLUDED.DISPLAYNAME RETURNING PERSONALITYID", name, personality);
		long templateId = insert("SELECT COALESCE((SELECT DEVICETEMPLATEID FROM NCMDeviceTemplate WHERE TEMPLATENAME = ?), -1)", name);
		if (templateId < 0) {
			long vendorId = insert("INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES (?, ?) RETURNING VENDORID", "v" + name, "Vendor " + personality);
			templateId = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES (?, ?) RETURNING DEVICETEMPLATEID", name, personality);
			sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (?, ?)", templateId, vendorId);
			sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) VALUES (?, ?)", templateId, personalityId);
		}
		return templateId;
	}
}

package com.adventnet.ncm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices with an address, a template of a vendor and an SNMP profile, for the tests that reach
 * devices over SNMP (a {@link SnmpTestAgent} on 127.0.0.1 plays the device).
 */
public abstract class SnmpDeviceTestBase extends ApiTestBase {

	/** A device named name at ip (its primary interface, a resource "IF_" + ip of its own), with NCMResource, state and a template of the vendor (Generic when null). */
	protected long device(String name, String ip, String vendor) throws Exception {
		long id = insert("INSERT INTO NCMDevices (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", name);
		sql("INSERT INTO NCMResource (RESOURCEID) VALUES (?)", id);
		// The interface is a resource row of its own, tied to the device through NEComponent. The
		// address hangs off the interface, not off the device.
		long intf = insert("INSERT INTO NCMDevices (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", "IF_" + ip);
		sql("INSERT INTO NEComponent (RESOURCEID, NETWORKELEMENTID) VALUES (?, ?)", intf, id);
		long address = insert("INSERT INTO IPv4Address (ADDRESS) VALUES (?) RETURNING ADDRESSID", ip);
		sql("INSERT INTO NEInterface (RESOURCEID, NEINTERFACEADDRESSID, ISPRIMARY) VALUES (?, ?, TRUE)", intf, address);
		// Each call adds a new template and a new vendor row, even for a vendor already used.
		long template = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES (?) RETURNING DEVICETEMPLATEID", "tpl-" + name);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", id, template);
		long vendorId = insert("INSERT INTO NCMVendor (VENDORNAME) VALUES (?) RETURNING VENDORID", vendor != null ? vendor : "Generic");
		sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (?, ?)", template, vendorId);
		sql("INSERT INTO NCMResourceStateHolder (RESOURCEID, STATUS) VALUES (?, 'MANAGED')", id);
		return id;
	}

	/** An SNMP profile "Snmp_" + name (version 0 v1, 1 v2c) for the agent's port and community. */
	protected long snmpProfile(String name, int port, String community, String version) throws Exception {
		long id = insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES (?, TRUE) RETURNING PROFILEID", "Snmp_" + name);
		// The version is stored exactly as given, so callers pass "0" or "1". The write community
		// is always "private".
		String[][] props = { { "SnmpVersion", version }, { "SnmpPort", String.valueOf(port) }, { "ReadCommunity", community }, { "WriteCommunity", "private" } };
		for (String[] prop : props) {
			sql("INSERT INTO NCMProfileProps (PROFILEID, PROPERTYNAME, PROPERTYVALUE) VALUES (?, ?, ?)", id, prop[0], prop[1]);
		}
		return id;
	}

	/**
	 * Without this row the device has no SNMP profile, and VLAN discovery is refused.
	 */
	protected void mapProfile(long resourceId, long profileId) throws Exception {
		sql("INSERT INTO NCMDeviceToSNMPMapping (RESOURCEID, PROFILEID) VALUES (?, ?)", resourceId, profileId);
	}

	/** The rows of a query, each its columns joined by "|". */
	public static List<String> rows(String query, Object... args) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// A SQL NULL comes out as the text "null", so a row with its last two
						// columns empty ends in "|null|null".
						row.append(i > 1 ? "|" : "").append(rs.getString(i));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/** The rows once the query gives some (work done by a background task), within 20 seconds. */
	public static List<String> awaitRows(String query, Object... args) throws Exception {
		// After 20 seconds this returns the empty list instead of failing, and the caller's
		// assertion reports it. Any row ends the wait whatever its values, so callers compare the
		// values themselves.
		long end = System.currentTimeMillis() + 20000;
		List<String> rows = rows(query, args);
		while (rows.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			rows = rows(query, args);
		}
		return rows;
	}
}

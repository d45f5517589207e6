/*
 * Drives the ncmsettings endpoints for custom terminal devices, their groups and the terminal
 * audit list through JSON calls. The group test checks that names are unique regardless of case,
 * on add and on rename, and that a group holding a device cannot be deleted. The device test
 * checks case-insensitive host uniqueness and that another user's Self devices are hidden. It also
 * checks that details mask the password and that sending the mask back on update keeps the stored
 * one. The audit test seeds operation rows directly and checks which of them the list shows and
 * how each is labelled.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.CLIDeviceTestBase;

import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Custom terminal devices and their groups: add, update, list, details, delete, and the terminal audit list.
 */
public class CustomTerminalDeviceTest extends CLIDeviceTestBase {

	@Test
	public void groupsAreAddedRenamedListedAndDeletedOnlyWhenEmpty() throws Exception {
		JSONObject result = post("ncmsettings/addCustomTerminalDeviceGroup", "groupName", "Core");
		assertTrue(result.getBoolean("isSuccess"));
		long coreId = result.getLong("id");
		// "core" differs from the existing "Core" only in case and is still refused.
		assertFalse(post("ncmsettings/addCustomTerminalDeviceGroup", "groupName", "core").getBoolean("isSuccess"));
		post("ncmsettings/addCustomTerminalDeviceGroup", "groupName", "Edge");
		assertTrue(post("ncmsettings/updateCustomTerminalDeviceGroup", "groupID", String.valueOf(coreId), "groupName", "Backbone").getBoolean("isSuccess"));
		// Renaming to "Edge" fails because another group already has that name.
		assertFalse(post("ncmsettings/updateCustomTerminalDeviceGroup", "groupID", String.valueOf(coreId), "groupName", "Edge").getBoolean("isSuccess"));

		JSONArray groups = get("ncmsettings/getCustomTerminalDeviceGroups").getJSONArray("data");
		assertEquals("Backbone", groups.getJSONObject(0).getString("NAME"));
		assertEquals("Edge", groups.getJSONObject(1).getString("NAME"));

		// Puts a device into the group so that the delete below is refused.
		post("ncmsettings/addCustomTerminalDevice", "host", "10.1.1.1", "type", "SSH", "loginName", "root", "password", "pw", "groupID", String.valueOf(coreId));
		result = post("ncmsettings/deleteCustomTerminalDeviceGroup", "groupID", String.valueOf(coreId));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Delete the devices of the group first.", result.getString("statusMsg"));
	}

	@Test
	public void devicesAreAddedUpdatedListedByVisibilityAndDeleted() throws Exception {
		long groupId = post("ncmsettings/addCustomTerminalDeviceGroup", "groupName", "Lab").getLong("id");
		assertTrue(post("ncmsettings/addCustomTerminalDevice", "host", "lab-sw1", "type", "TELNET", "loginName", "ops", "password", "pw1",
				"groupID", String.valueOf(groupId), "prompt", ">").getBoolean("isSuccess"));
		// "LAB-SW1" counts as the same host as "lab-sw1".
		JSONObject dup = post("ncmsettings/addCustomTerminalDevice", "host", "LAB-SW1", "type", "TELNET", "loginName", "ops", "password", "x");
		assertFalse(dup.getBoolean("isSuccess"));
		assertEquals("The device exists.", dup.getString("statusMsg"));
		// This device has no group and Self visibility, and it is created under the default key.
		post("ncmsettings/addCustomTerminalDevice", "host", "lab-fw", "type", "SSH", "loginName", "root", "password", "pw2", "visibility", "Self");
		addUser("bob", "bobkey", "Administrator");
		// Bob's Self device is added with his own key, so the default user's list below must leave
		// it out.
		assertTrue(new JSONObject(call("POST", "ncmsettings/addCustomTerminalDevice", "bobkey", "host", "bob-box", "type", "SSH", "loginName", "b",
				"password", "p", "visibility", "Self")).getBoolean("isSuccess"));

		// Sorted by hostname ascending, so lab-fw comes before lab-sw1.
		JSONObject list = get("ncmsettings/listCustomTerminalDevices", "page", "1", "rows", "10", "sidx", "NCMTerminalDevices.HOSTNAME", "sord", "asc");
		JSONArray rows = list.getJSONArray("rows");
		assertEquals(2, rows.length()); // bob's private device is not shown
		JSONArray first = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals("lab-fw", first.getString(2));
		// A device without a group shows "[NA]" in the group cell.
		assertEquals("[NA]", first.getString(4));
		JSONArray second = rows.getJSONObject(1).getJSONArray("cell");
		assertEquals("TELNET", second.getString(3));
		assertEquals("Lab", second.getString(4));
		// The row id is the TERMINALDEVICEID that details, update and delete take.
		long id = rows.getJSONObject(1).getLong("id");

		JSONObject details = get("ncmsettings/getCustomTerminalDeviceDetails", "deviceID", String.valueOf(id));
		assertEquals("not_to_display", details.getString("password"));
		// 23 is the port reported for a TELNET device added without a port.
		assertEquals(23, details.getInt("port"));
		// The masked value "not_to_display" is sent back as the password.
		assertTrue(post("ncmsettings/updateCustomTerminalDevice", "deviceID", String.valueOf(id), "host", "lab-sw2", "type", "TELNET", "port", "2323",
				"loginName", "ops", "password", "not_to_display").getBoolean("isSuccess"));
		details = get("ncmsettings/getCustomTerminalDeviceDetails", "deviceID", String.valueOf(id));
		assertEquals("lab-sw2", details.getString("host"));
		assertEquals(2323, details.getInt("port"));
		// The stored password is still pw1, so sending the mask leaves the password unchanged.
		assertEquals("pw1", insertText("SELECT PASSWORD FROM NCMTerminalDevices WHERE TERMINALDEVICEID = " + id));
		assertFalse(get("ncmsettings/getCustomTerminalDeviceDetails", "deviceID", "999").getBoolean("isSuccess"));

		// deviceIDs is sent as a JSON array string.
		assertTrue(post("ncmsettings/deleteCustomTerminalDevice", "deviceIDs", "[" + id + "]").getBoolean("isSuccess"));
		// One device is left: lab-fw, since bob's device stays hidden.
		assertEquals(1, get("ncmsettings/listCustomTerminalDevices", "page", "1", "rows", "10").getJSONArray("rows").length());
	}

	@Test
	public void auditListShowsTerminalSessionsByKind() throws Exception {
		// An inventoried CLI device, in contrast to the custom device inserted straight into
		// NCMTerminalDevices next.
		long dev = addCLIDevice("r1", "Cisco_IOS", "Cisco", "SSH", 22, "u", "p", "#");
		long custom = insert("INSERT INTO NCMTerminalDevices (HOSTNAME, TYPE, CREATEDBY) VALUES ('box', 'SSH', 'admin') RETURNING TERMINALDEVICEID");
		// Three audit rows: an SSH access to r1 one hour ago, a custom TELNET access now, and a
		// Backup now.
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE)"
				+ " VALUES (?, 'r1', 'SSH Access', 'SUCCESS', 'admin', now() - interval '1 hour', 'SSH session to r1')", dev);
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE)"
				+ " VALUES (?, 'box', 'TELNET Access (Custom Terminal Device)', 'FAILURE', 'admin', now(), 'failed')", custom);
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE)"
				+ " VALUES (?, 'r1', 'Backup', 'SUCCESS', 'admin', now(), 'backup')", dev);

		JSONArray rows = get("ncmsettings/getTerminalDeviceAuditList", "Type", "All", "page", "1", "rows", "10").getJSONArray("rows");
		// Two rows remain because the Backup row is not a terminal session.
		assertEquals(2, rows.length());
		JSONArray latest = rows.getJSONObject(0).getJSONArray("cell");
		// The newest row comes first, and its name loses the "(Custom Terminal Device)" suffix,
		// with the kind given in cell 7.
		assertEquals("TELNET Access", latest.getString(2));
		assertEquals("Custom", latest.getString(7));
		assertEquals("Inventoried", rows.getJSONObject(1).getJSONArray("cell").getString(7));
		assertEquals(1, get("ncmsettings/getTerminalDeviceAuditList", "Type", "Custom", "page", "1", "rows", "10").getJSONArray("rows").length());
	}

	/**
	 * Returns the first column of the first row as text. The query must return a row.
	 */
	private String insertText(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				ResultSet rs = c.createStatement().executeQuery(query)) {
			rs.next();
			return rs.getString(1);
		}
	}
}

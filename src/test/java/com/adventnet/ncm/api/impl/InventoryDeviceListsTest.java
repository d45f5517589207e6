/*
 * Tests the inventory grids and lookups over three devices that @Before adds before every test, in
 * an order that differs from name order. Each test calls an ncmsettings endpoint and compares a
 * comma-joined cell column of the returned grid, or a JSON field, against the expected device
 * names, ids or counts. Further tests add probe, customer, login, tag, SSH key or SNMP profile
 * mappings to check that each of them narrows the list. Tests that switch NmsUtil edition flags or
 * the ncm.server.role property restore them in finally.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Device grids and lookups of the inventory (ncmsettings).
 */
public class InventoryDeviceListsTest extends InventoryTestBase {

	private long coreB;
	private long edgeA;
	private long coreC;

	@Before
	public void devices() throws Exception {
		// Added out of name order, so the default name sort (core-b, core-c, edge-a) can be told
		// apart from insertion order.
		coreB = addDevice("core-b", "10.1.0.2", "Cisco Switch", "C3750", "12.2");
		edgeA = addDevice("edge-a", "10.1.0.1", "Juniper Router", "MX80", "18.1");
		coreC = addDevice("core-c", "10.1.0.3", "Cisco Switch", "C2960", "15.0");
	}

	@Test
	public void listAllDevicesPagesAndSortsTheDevices() throws Exception {
		// Three records at two rows per page give a total of 2 pages, and page 1 holds the first
		// two names.
		JSONObject page1 = get("ncmsettings/listAllDevices", "page", "1", "rows", "2");
		assertEquals(3, page1.getInt("records"));
		assertEquals(2, page1.getInt("total"));
		assertEquals("core-b,core-c", column(page1, 4));
		// Within a cell, index 0 is the resource id, 4 the name, 5 the address, 6 the template
		// display name and 8 the model.
		JSONArray cell = page1.getJSONArray("rows").getJSONObject(0).getJSONArray("cell");
		assertEquals(coreB, cell.getLong(0));
		assertEquals("10.1.0.2", cell.getString(5));
		assertEquals("Cisco Switch", cell.getString(6));
		assertEquals("C3750", cell.getString(8));
		assertTrue(cell.getBoolean(17));

		JSONObject page2 = get("ncmsettings/listAllDevices", "page", "2", "rows", "2");
		assertEquals("edge-a", column(page2, 4));

		// Descending string order of the models is MX80 > C3750 > C2960 ('M' > 'C', then '3' >
		// '2'), which gives edge-a, core-b, core-c.
		JSONObject byModel = get("ncmsettings/listAllDevices", "sidx", "NCMResource.MODEL", "sord", "desc");
		assertEquals("edge-a,core-b,core-c", column(byModel, 4));
		// a sidx that names no column of the grid sorts by name
		assertEquals("core-b,core-c,edge-a", column(get("ncmsettings/listAllDevices", "sidx", "NoSuch.COLUMN"), 4));
	}

	@Test
	public void listAllDevicesFiltersBySearchFacetAndModel() throws Exception {
		// The upper-case "CORE" still matches both core-* names, and the next search matches on
		// the address rather than the name.
		assertEquals("core-b,core-c", column(get("ncmsettings/listAllDevices", "SEARCH_STRING", "CORE"), 4));
		assertEquals("edge-a", column(get("ncmsettings/listAllDevices", "SEARCH_STRING", "10.1.0.1"), 4));
		assertEquals("core-c", column(get("ncmsettings/listAllDevices", "type", "NCMResource.MODEL", "value", "C2960"), 4));
		// The OS version table filter returns edge-a, the only device with version 18.1 and
		// template JuniperRouter.
		assertEquals("edge-a", column(get("ncmsettings/listAllDevices", "TABLE_DATA", "OS_VERSION_TABLE_DATA",
				"OSVERSION", "18.1", "OSTYPE", "IOS", "DEVICE_TYPE", "JuniperRouter"), 4));
		// With no match, the record count is 0 and rows is an empty array, not absent.
		JSONObject none = get("ncmsettings/listAllDevices", "SEARCH_STRING", "nothing-like-this");
		assertEquals(0, none.getInt("records"));
		assertEquals(0, none.getJSONArray("rows").length());
	}

	@Test
	public void centralWidgetListsTheDevicesOfItsCustomer() throws Exception {
		// edge-a belongs to probe-east and both core devices to probe-west.
		sql("INSERT INTO NCMDeviceToProbeMapping (RESOURCEID, PROBE) VALUES (?, 'probe-east'), (?, 'probe-west'), (?, 'probe-west')", edgeA, coreB, coreC);
		// The customer is named after the probe, and widget w7 points to it, so the widget lists
		// only the probe-west devices.
		long west = insert("INSERT INTO CUSTOMERINFO (CUSTOMERNAME) VALUES ('probe-west') RETURNING CUSTOMERID");
		sql("INSERT INTO CustomerWidget (WIDGETID, CUSTOMERID) VALUES ('w7', ?)", west);
		NmsUtil.isNCMEE = true;
		System.setProperty("ncm.server.role", "1");
		try {
			assertEquals("core-b,core-c", column(get("ncmsettings/listAllDevices", "widgetId", "w7"), 4));
			// a widget set to no customer lists every device
			assertEquals("core-b,core-c,edge-a", column(get("ncmsettings/listAllDevices", "widgetId", "w8"), 4));
		} finally {
			NmsUtil.isNCMEE = false;
			System.clearProperty("ncm.server.role");
		}
	}

	@Test
	public void mspCustomerUserSeesOnlyItsCustomersDevices() throws Exception {
		// Only edge-a and core-b get a probe; core-c has none.
		sql("INSERT INTO NCMDeviceToProbeMapping (RESOURCEID, PROBE) VALUES (?, 'acme'), (?, 'globex')", edgeA, coreB);
		long acme = insert("INSERT INTO CUSTOMERINFO (CUSTOMERNAME) VALUES ('acme') RETURNING CUSTOMERID");
		// The acme-ops login (key acmekey) is mapped to customer acme, whose name matches edge-a's
		// probe.
		sql("INSERT INTO LoginCustomerMapping (LOGIN_ID, CUSTOMERID) VALUES (?, ?)", addUser("acme-ops", "acmekey", "Administrator"), acme);
		NmsUtil.isOPM = true;
		NmsUtil.isMSPEdition = true;
		try {
			// call with acmekey runs the request as acme-ops, not with the default API_KEY.
			assertEquals("edge-a", column(new JSONObject(call("GET", "ncmsettings/listAllDevices", "acmekey")), 4));
			// the provider's own login sees every device
			assertEquals("core-b,core-c,edge-a", column(get("ncmsettings/listAllDevices"), 4));
		} finally {
			NmsUtil.isOPM = false;
			NmsUtil.isMSPEdition = false;
		}
	}

	@Test
	public void otherGridsAndCounts() throws Exception {
		JSONObject inventoried = get("ncmsettings/listInventoriedDevices", "sidx", "ADDRESS");
		assertEquals("edge-a,core-b,core-c", column(inventoried, 1));
		assertEquals("JuniperRouter", inventoried.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(3));

		// Two criteria joined by AND, one on the model and one on the name; only core-c satisfies
		// both.
		JSONObject matching = get("ncmsettings/matchingDevices", "CRITERIA_LIST",
				"[{\"column\":\"NCMResource.MODEL\",\"condition\":2,\"value\":\"c*\"},{\"column\":\"NCMDevices.RESOURCENAME\",\"condition\":12,\"value\":\"-C\",\"operator\":\"AND\"}]");
		assertEquals(1, matching.getInt("records"));
		assertEquals("core-c", column(matching, 1));

		assertEquals(3, get("ncmsettings/getDeviceCount").getInt("count"));
		JSONArray resources = get("ncmsettings/getResources").getJSONArray("RESOURCES");
		assertEquals(3, resources.length());
		assertEquals("core-b", resources.getJSONObject(0).getString("RESOURCENAME"));

		// Devices come back in name order, so index 1 is core-c at 10.1.0.3.
		JSONObject list = get("ncmsettings/getNCMDevicesList", "ncmUserId", String.valueOf(loginId("admin")));
		assertEquals(3, list.getInt("count"));
		assertEquals("10.1.0.3", list.getJSONArray("devices").getJSONObject(1).getString("IPADDRESS"));
	}

	@Test
	public void lookupsByAddress() throws Exception {
		JSONArray ids = new JSONObject(call("GET", "ncmsettings/getResourceIds", API_KEY, "IPADDRESS", "10.1.0.3", "IPADDRESS", "10.9.9.9",
				"IPADDRESS", "10.1.0.1")).getJSONArray("resourceIds");
		assertEquals(2, ids.length());
		assertEquals(coreC, ids.getLong(0));
		assertEquals(edgeA, ids.getLong(1));

		JSONObject known = get("ncmsettings/isIPAvailable", "IPADDRESS", "10.1.0.2");
		assertTrue(known.getBoolean("isSuccess"));
		assertEquals(coreB, known.getLong("resourceId"));
		JSONObject unknown = get("ncmsettings/isIPAvailable", "IPADDRESS", "10.9.9.9");
		assertFalse(unknown.getBoolean("isSuccess"));
		assertEquals("NoDeviceFound", unknown.getString("ErrorType"));
		// An unknown address reports -1 as its resource id together with ErrorType NoDeviceFound.
		assertEquals(-1, unknown.getLong("resourceId"));
	}

	@Test
	public void sshKeyAndSnmpProfileListOnlyTheirDevices() throws Exception {
		// Key k1 is mapped to edge-a and core-c; filtering by SSHKEYID must return exactly those
		// two.
		long keyId = insert("INSERT INTO NCMSSHPrivPubKeys (KEYNAME) VALUES ('k1') RETURNING PRIVATEKEYID");
		sql("INSERT INTO NCMResourceSSHKeyMapping (RESOURCEID, PRIVATEKEYID) VALUES (?, ?)", edgeA, keyId);
		sql("INSERT INTO NCMResourceSSHKeyMapping (RESOURCEID, PRIVATEKEYID) VALUES (?, ?)", coreC, keyId);
		assertEquals("core-c,edge-a", column(get("ncmsettings/listAllDevices", "SSHKEYID", String.valueOf(keyId)), 4));
		// Profile 7 has no row of its own here; the mapping row alone must be enough for the
		// PROFILEID filter to find core-b.
		sql("INSERT INTO NCMDeviceToSNMPMapping (RESOURCEID, PROFILEID) VALUES (?, 7)", coreB);
		assertEquals("core-b", column(get("ncmsettings/listAllDevices", "PROFILEID", "7"), 4));
	}

	@Test
	public void aUserOfOneTagSeesOnlyItsDevicesAndOperatorsNoInventoriedGrid() throws Exception {
		long op = addUser("op", "opkey", "Operator");
		// Attaches a fresh AaaUser row to the operator's login.
		long userId = insert("INSERT INTO AaaUser (FIRST_NAME) VALUES ('op') RETURNING USER_ID");
		sql("UPDATE AaaLogin SET USER_ID = ? WHERE LOGIN_ID = ?", userId, op);
		long tag = insert("INSERT INTO NCMTag (TAGNAME, DISPLAYNAME) VALUES ('edge', 'Edge') RETURNING TAGID");
		// Tag edge covers edge-a and core-c, and only this tag is given to the operator below.
		sql("INSERT INTO NCMTagResource (TAG_ID, RESOURCEID) VALUES (?, ?), (?, ?)", tag, edgeA, tag, coreC);
		sql("INSERT INTO NCMUserTagsInfo (TAG_ID, LOGIN_ID) VALUES (?, ?)", tag, op);

		JSONObject grid = new JSONObject(call("GET", "ncmsettings/listAllDevices", "opkey"));
		assertEquals(2, grid.getInt("records"));
		assertEquals("core-c,edge-a", column(grid, 4));
		assertEquals(2, new JSONObject(call("GET", "ncmsettings/getDeviceCount", "opkey")).getInt("count"));
		// core-b lies outside the operator's tag, so a search for it finds nothing.
		assertEquals(0, new JSONObject(call("GET", "ncmsettings/listAllDevices", "opkey", "SEARCH_STRING", "core-b")).getInt("records"));

		// The operator role gets isSuccess false from the inventoried grid.
		JSONObject result = new JSONObject(call("GET", "ncmsettings/listInventoriedDevices", "opkey"));
		assertFalse(result.getBoolean("isSuccess"));
	}

	/**
	 * Reads the login id through insert, which returns one long from the query as it does for the
	 * RETURNING statements.
	 */
	private long loginId(String name) throws Exception {
		return insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = ?", name);
	}
}

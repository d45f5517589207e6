package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Hardware inventory and interface grids of a device, hardware search columns, and the
 * hardware search of the device grid.
 */
public class InventoryHardwareViewsTest extends InventoryTestBase {

	private long sw;
	private long fw;

	@Before
	public void devices() throws Exception {
		sw = addDevice("sw1", "10.6.0.1", "Cisco Switch", "C9300", "17.3");
		fw = addDevice("fw1", "10.6.0.2", "CheckPoint Firewall", "R81", "81.10");
		sql("INSERT INTO NCMCiscoInventory (RESOURCEID, NAME, DESCR, PID, SN) VALUES (?, 'Switch 1', 'C9300-48P', 'C9300-48P', 'FOC1'),"
				+ " (?, 'Power Supply 1', '', 'PWR-C1', 'LIT1'), (?, 'Fan 1', NULL, 'FAN-T1', NULL)", sw, sw, sw);
		sql("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, DESCRIPTION, IPADDRESS, IFTYPE, IFOPERSTATUS, IFMACADDR)"
				+ " VALUES (?, 'Gi1/0/2', 'uplink', '10.6.0.1', 'ethernetCsmacd', 'up', 'aa:bb'), (?, 'Gi1/0/1', NULL, NULL, 'ethernetCsmacd', 'down', NULL),"
				+ " (?, 'eth0', 'mgmt', '10.6.0.2', 'ethernetCsmacd', 'up', NULL)", sw, sw, fw);
		long personalityId = insert("SELECT PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'CheckPointFirewall'");
		sql("INSERT INTO NCMColumnDetails (TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, SEQUENCEID, PERSONALITY_ID) VALUES"
				+ " ('CheckPointFirewall', 'MEMORY_SIZE', 'Memory', 1, ?), ('CheckPointFirewall', 'HARDWARE_TYPE', 'Appliance', 2, ?)", personalityId, personalityId);
		sql("INSERT INTO CheckPointFirewall (RESOURCEID, MEMORY_SIZE, HARDWARE_TYPE) VALUES (?, '16 GB', '5600')", fw);
	}

	@Test
	public void ciscoInventoryGrid() throws Exception {
		JSONObject page = get("ncmsettings/getCiscoInventory", "deviceId", String.valueOf(sw), "rows", "2");
		assertEquals(3, page.getInt("records"));
		assertEquals(2, page.getInt("total"));
		assertEquals("Fan 1,Power Supply 1", column(page, 2));
		assertEquals("NA,NA", column(page, 3));
		assertEquals("sw1", page.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(1));
		assertEquals("FOC1", column(get("ncmsettings/getCiscoInventory", "deviceId", String.valueOf(sw), "sidx", "NCMCiscoInventory.SN", "sord", "asc", "rows", "1"), 6));
		assertEquals(0, get("ncmsettings/getCiscoInventory", "deviceId", String.valueOf(fw)).getInt("records"));
	}

	@Test
	public void interfaceGrids() throws Exception {
		JSONObject v1 = get("ncmsettings/getDevInterfaces", "deviceId", String.valueOf(sw));
		assertEquals(2, v1.getInt("records"));
		assertEquals("Gi1/0/1,Gi1/0/2", column(v1, 1));
		assertEquals("NA,uplink", column(v1, 2));
		JSONObject v2 = get("ncmsettings/getV2DevInterfaces", "deviceId", String.valueOf(sw), "sidx", "NCMResourceInterfaceInfo.IFOPERSTATUS", "sord", "desc");
		assertEquals("up,down", column(v2, 5));
		assertEquals("aa:bb", v2.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(9));
	}

	@Test
	public void hardwareSearchColumnsAndGridSearch() throws Exception {
		JSONObject fwColumns = get("ncmsettings/getHwSearchPrerenders", "PERSONALITY_NAME", "CheckPoint Firewall");
		JSONArray columns = fwColumns.getJSONArray("columns");
		assertEquals("Appliance", columns.getJSONObject(0).getString("DISPLAY_NAME"));
		assertEquals("CheckPointFirewall", columns.getJSONObject(1).getString("MAPPEDTABLE"));
		assertEquals("SERIALNUMBER", columns.getJSONObject(2).getString("COLUMN_NAME"));
		assertEquals(5, columns.length());

		JSONObject first = get("ncmsettings/getHwSearchPrerenders");
		assertEquals("[\"CheckPoint Firewall\",\"Cisco Switch\"]", first.getJSONArray("personalities").toString());
		assertEquals(5, first.getJSONArray("columns").length());
		JSONObject cisco = get("ncmsettings/getHwSearchPrerenders", "PERSONALITY_NAME", "Cisco Switch");
		assertEquals("NCMCiscoInventory", cisco.getJSONArray("columns").getJSONObject(0).getString("MAPPEDTABLE"));

		JSONObject grid = get("ncmsettings/listAllDevices", "jqgridLoad", "true", "_search", "true", "searchField", "CheckPointFirewall.MEMORY_SIZE",
				"searchString", "16", "searchOper", "cn");
		assertEquals(1, grid.getInt("records"));
		assertEquals(fw, grid.getJSONArray("rows").getJSONObject(0).getLong("id"));
		grid = get("ncmsettings/listAllDevices", "jqgridLoad", "true", "_search", "true", "searchField", "NCMCiscoInventory.PID",
				"searchString", "pwr", "searchOper", "bw");
		assertEquals(sw, grid.getJSONArray("rows").getJSONObject(0).getLong("id"));
		grid = get("ncmsettings/listAllDevices", "jqgridLoad", "true", "_search", "true", "searchField", "NCMResource.MODEL",
				"searchString", "C9", "searchOper", "eq");
		assertEquals(0, grid.getInt("records"));
		// a device table that is no hardware table (its REST password) filters nothing
		sql("INSERT INTO NCMDeviceRESTCredentials (RESOURCEID, PARAM_NAME, PARAM_VALUE) VALUES (?, 'password', 'secret')", fw);
		grid = get("ncmsettings/listAllDevices", "jqgridLoad", "true", "_search", "true", "searchField", "NCMDeviceRESTCredentials.PARAM_VALUE",
				"searchString", "s", "searchOper", "bw");
		assertEquals(2, grid.getInt("records"));
	}
}

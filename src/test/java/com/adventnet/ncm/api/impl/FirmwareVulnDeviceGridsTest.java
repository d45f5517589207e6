/*
 * Checks the device and OS-version grids, their per-device and per-version CVE sub-grids, and the
 * severity counts served by the compliance API. Every test starts from the same setup: R1 and R2
 * share one OS version, J1 runs another, only R1 and J1 are in the group, and DATA is imported
 * once. The expected numbers follow from which CVEs DATA lists for each version: 0001 and 0002 on
 * R1 and R2, and 0002 alone on J1.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The device- and OS-version-centric firmware vulnerability grids, sub-grids and counts.
 */
public class FirmwareVulnDeviceGridsTest extends FirmwareVulnTestBase {

	/**
	 * Resource ids are kept so rows can be matched to devices and sub-grids can be queried by
	 * device.
	 */
	private long r1;
	private long j1;
	/**
	 * Kept as a string because it is only ever passed as a request parameter.
	 */
	private String group;

	@Before
	public void devicesAndData() throws Exception {
		r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		j1 = addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		// The group holds R1 and J1 only, so any result filtered by DG_ID leaves out R2.
		group = String.valueOf(addGroup("edge", r1, j1));
		importData(DATA);
	}

	@Test
	public void deviceTablesOfAGroup() throws Exception {
		JSONArray rows = get("ncmcompliance/getFirmVulDeviceReportTable", "DG_ID", group).getJSONArray("rows");
		assertEquals(2, rows.length());
		// The grid's row order is not asserted, so each row is matched by the id in its first
		// cell.
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			if (cell.getLong(0) == r1) {
				// R1 has 0001, which is Critical, and 0002, which is Important, so the first two
				// count columns each hold one.
				assertEquals("[" + r1 + ",\"R1\",1,1,0,0]", cell.toString());
			} else {
				assertEquals("[" + j1 + ",\"J1\",0,1,0,0]", cell.toString());
			}
		}
		// With EXPLOIT=true only 0001 counts, so J1 drops out and R1 keeps just its critical
		// count.
		rows = get("ncmcompliance/getFirmVulDeviceReportTable", "DG_ID", group, "EXPLOIT", "true").getJSONArray("rows");
		assertEquals(1, rows.length());
		assertEquals("[" + r1 + ",\"R1\",1,0,0,0]", rows.getJSONObject(0).getJSONArray("cell").toString());

		JSONObject counts = get("ncmcompliance/getFirmVulDeviceSeverityStatus", "DG_ID", group);
		assertEquals(1, counts.getInt("criticalCveCount"));
		assertEquals(1, counts.getInt("importantCveCount"));
		// totalCount counts distinct CVEs in the group: 0001 and 0002 make two, although the group
		// has three device-CVE pairs.
		assertEquals(2, counts.getInt("totalCount"));
		assertEquals(1, counts.getInt("exploitCriticalCount"));

		rows = get("ncmcompliance/getFirmVulDeviceCveSubTable", "resourceId", String.valueOf(r1)).getJSONArray("rows");
		assertEquals(2, rows.length());
		JSONArray cell = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals("CVE-2023-0001", cell.getString(0));
		// Column 5 holds two entries, which matches the two references 0001 has in DATA rather
		// than its single type.
		assertEquals(2, cell.getJSONArray(5).length());
		assertEquals("Remote code execution in the web UI.", cell.getString(6));
		// J1 has only 0002, which has no exploit, so EXPLOIT=false still returns its one row.
		assertEquals(1, get("ncmcompliance/getFirmVulDeviceCveSubTable", "resourceId", String.valueOf(j1), "EXPLOIT", "false").getJSONArray("rows").length());
	}

	@Test
	public void versionTablesAndCounts() throws Exception {
		JSONArray rows = get("ncmcompliance/getFirmVulVersionDashTable").getJSONArray("rows");
		assertEquals(2, rows.length());
		// The shared version has two devices and two CVEs, while J1's version has one of each.
		assertEquals("[\"Cisco\",\"15.2(4)M1\",2,2]", rows.getJSONObject(0).getJSONArray("cell").toString());
		assertEquals("[\"Juniper\",\"18.1R3\",1,1]", rows.getJSONObject(1).getJSONArray("cell").toString());
		// Critical plus the group leaves only R1 and 0001, so both counts fall to one and J1's
		// version disappears.
		rows = get("ncmcompliance/getFirmVulVersionDashTable", "SEVERITY", "Critical", "DG_ID", group).getJSONArray("rows");
		assertEquals(1, rows.length());
		assertEquals("[\"Cisco\",\"15.2(4)M1\",1,1]", rows.getJSONObject(0).getJSONArray("cell").toString());

		JSONObject counts = get("ncmcompliance/getFirmVulVersionSeverityStatus", "DG_ID", group);
		assertEquals(2, counts.getInt("totalCount"));
		assertEquals(1, counts.getInt("criticalCveCount"));
		// 0003 is the only Low CVE, and no device runs its version in this setup, so lowCveCount
		// is zero.
		assertEquals(0, counts.getInt("lowCveCount"));

		rows = get("ncmcompliance/getFirmVulVersionSubTable", "osVer", "15.2(4)M1", "vendor", "Cisco").getJSONArray("rows");
		// Four rows come back for a version that has two CVEs and two devices.
		assertEquals(4, rows.length());
		assertEquals("CVE-2023-0001", rows.getJSONObject(0).getString("CVEID"));
		assertEquals(true, rows.getJSONObject(0).getBoolean("EXPLOIT"));
		// A version that no device runs gives an empty list, not an error.
		assertEquals(0, get("ncmcompliance/getFirmVulVersionSubTable", "osVer", "15.0", "vendor", "Cisco").getJSONArray("rows").length());
	}

	@Test
	public void exposedDevicesAndTheirVulnerabilities() throws Exception {
		JSONArray rows = get("ncmcompliance/getFirmVulnExposedDevicesList").getJSONArray("rows");
		// All three devices have at least one CVE. J1's row comes first with a count of one in
		// column 6, and the next row has two.
		assertEquals(3, rows.length());
		JSONArray cell = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals("J1", cell.getString(1));
		assertEquals("Juniper", cell.getString(2));
		assertEquals("18.1R3", cell.getString(3));
		assertEquals(1, cell.getInt(6));
		assertEquals(2, rows.getJSONObject(1).getJSONArray("cell").getInt(6));
		// No DG_ID is given, so Critical keeps both devices that have 0001, R1 and R2.
		assertEquals(2, get("ncmcompliance/getFirmVulnExposedDevicesList", "SEVERITY", "Critical").getJSONArray("rows").length());

		rows = get("ncmcompliance/getFirmVulExposedDeviceVul", "rsId", String.valueOf(j1)).getJSONArray("rows");
		assertEquals(1, rows.length());
		JSONObject vul = rows.getJSONObject(0);
		assertEquals("CVE-2023-0002", vul.getString("CVEID"));
		assertFalse(vul.getBoolean("EXPLOIT"));
		// VULTYPE carries both types that DATA lists for 0002.
		assertEquals(2, vul.getJSONArray("VULTYPE").length());
	}
}

/*
 * Checks the firmware vulnerability dashboard widgets over five devices: the three shared with the
 * other test classes, one on version 12.4 and one on 15.0. The assertions rely on the fixture
 * giving three CVEs across four exposed devices, with N1 matching none of them, which is why the
 * exposed and not-exposed counts are four and one. The first test checks the top-CVE and
 * most-vulnerable-device tables, and the second checks the count widgets.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The firmware vulnerability dashboard widgets.
 */
public class FirmwareVulnDashboardTest extends FirmwareVulnTestBase {

	@Before
	public void devicesAndData() throws Exception {
		addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		addFvDevice("X1", "10.0.0.4", "Cisco", "IOS", "12.4");
		addFvDevice("N1", "10.0.0.5", "Cisco", "IOS", "15.0");
		importData(DATA);
	}

	@Test
	public void topVulnerabilitiesAndMostVulnerableDevices() throws Exception {
		JSONArray rows = get("ncmcompliance/getFirmwareVulnerabilityDashBoardTable").getJSONArray("rows");
		// The critical CVE comes first, with its exploit flag set and two devices; the next row
		// has three devices.
		assertEquals(3, rows.length());
		JSONArray cell = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals("CVE-2023-0001", cell.getString(1));
		assertTrue(cell.getBoolean(4));
		assertEquals(2, cell.getInt(5));
		assertEquals(3, rows.getJSONObject(1).getJSONArray("cell").getInt(5));
		// The lower-case severity filter keeps two of the three CVEs.
		assertEquals(2, get("ncmcompliance/getFirmwareVulnerabilityDashBoardTable", "SEVERITY", "high").getJSONArray("rows").length());

		rows = get("ncmcompliance/getFirmVulHighVulDeviceDashTable").getJSONArray("rows");
		assertEquals(3, rows.length());
		// The leading numeric id is stripped with a regex because it is generated on each run,
		// leaving name, vendor, version and count.
		assertEquals("[\"J1\",\"Juniper\",\"18.1R3\",1]", rows.getJSONObject(0).getJSONArray("cell").toString().replaceFirst("^\\[\\d+,", "["));
		assertEquals(2, rows.getJSONObject(1).getJSONArray("cell").getInt(4));
	}

	@Test
	public void countsOfVulnerabilitiesDevicesAndDiscoveries() throws Exception {
		JSONObject counts = get("ncmcompliance/getFirmVulDashDataCount");
		assertEquals(3, counts.getInt("vulerabilityCount"));
		assertEquals(4, counts.getInt("deviceCount"));
		assertEquals(1, counts.getInt("exploitCount"));

		assertEquals(3, get("ncmcompliance/getFirmVulDiscoverDashWidgetCount", "isDashboard", "true").getInt("VulCount"));
		assertEquals(3, get("ncmcompliance/getFirmVulDiscoverDashWidgetCount", "TIME_DURATION", "last_30_days").getInt("VulCount"));
		assertEquals(0, get("ncmcompliance/getFirmVulDiscoverDashWidgetCount", "TIME_DURATION", "0,1000").getInt("VulCount"));

		JSONObject exposed = get("ncmcompliance/getFirmVulnExposedDeviceDashCount");
		assertEquals(4, exposed.getInt("exposedDeviceCount"));
		assertEquals(1, exposed.getInt("notExposedDeviceCount"));
		assertEquals(5, exposed.getInt("totalCount"));

		JSONObject versions = get("ncmcompliance/getFirmVulnVersionDistDashCount");
		assertEquals(3, versions.getInt("totalCount"));
		// Devices of the same vendor and version form one entry, so the two 15.2(4)M1 devices give
		// 2, and the 15.0 device is absent because nothing matched it.
		assertEquals("[[\"Cisco 15.2(4)M1\",2,2],[\"Cisco 12.4\",1,1],[\"Juniper 18.1R3\",1,1]]", versions.getJSONArray("Data").toString());
	}
}

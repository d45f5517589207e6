/*
 * Covers the report prerender metadata, the daily fix-trend graph and grid with each trend row's
 * device sub-grid, the vulnerable-device list, and one device's vulnerability history. Each test
 * runs after DATA has been imported twice, with R1's OS version changed in between. The server
 * therefore sees 0001 and 0002 fixed on R1 and 0003 newly found there, while R2 and J1 stay as
 * first imported. Trend values are expected at today's start of day, worked out with the same util
 * class the server code uses.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.util.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The firmware vulnerability report prerenders, the daily fix trend, vulnerable devices and
 * the vulnerability history of a device.
 */
public class FirmwareVulnReportsTest extends FirmwareVulnTestBase {

	private long r1;
	private String group;

	/** R1 and R2 get CVE 0001 and 0002, J1 0002; then R1 moves to 12.4: 0001 and 0002 fixed, 0003 found. */
	@Before
	public void devicesDataAndAFirmwareChange() throws Exception {
		r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		long j1 = addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		group = String.valueOf(addGroup("edge", r1, j1));
		importData(DATA);
		// Only the stored version changes before the re-import, and that is what makes the second
		// import record fixes and a new finding for R1.
		sql("UPDATE NCMResource SET OSVERSION = '12.4' WHERE RESOURCEID = ?", r1);
		importData(DATA);
	}

	@Test
	public void prerenders() throws Exception {
		JSONObject render = get("ncmreports/getFirmwareVulCVEReportRender", "DG_ID", group);
		assertEquals("Firmware Vulnerabilities Report", render.getString("TITLE"));
		// The CSV export URL carries the group as DEVICE_GROUP_ID, even though the request passed
		// it as DG_ID.
		assertTrue(render.getString("EXPORT_CSV_URL").endsWith("DEVICE_GROUP_ID=" + group));
		assertEquals(Long.parseLong(group), render.getLong("SELECTED_DG_ID"));
		assertTrue(render.getJSONArray("DEVICE_GROUP_LIST").length() > 0);
		assertEquals("FirmVulDeviceReport_RTab", get("ncmreports/getFirmwareVulDeviceReportRender", "DG_ID", group).getString("CUSTOMIZE_DATA_VIEWNAME"));
		assertEquals("FirmVulVersionReport_RTab", get("ncmreports/getFirmwareVulVersionReportRender").getString("CUSTOMIZE_DATA_VIEWNAME"));
		assertEquals("FirmwareVulnerabilityReport_RTab", get("ncmreports/getFirmwareVulnerabilityCVERender").getString("CUSTOMIZE_DATA_VIEWNAME"));
		assertEquals("Vulnerability Fix Trend Report", get("ncmreports/getFvFixTrendReportPreRender").getString("TITLE"));
		assertEquals("Vulnerability Fix Trend Report by CVE", get("ncmreports/getFvFixTrendCveReportPreRender").getString("TITLE"));
		JSONObject history = get("ncmreports/getFvDeviceVulnHistoryReportPreRender", "DG_ID", group);
		assertTrue(history.getBoolean("renderDg"));
		assertEquals("Device Vulnerability History Report", history.getString("TITLE"));
	}

	@Test
	public void dailyFixTrend() throws Exception {
		// The util answers an Object, so the cast unboxes its Long. Each trend point is keyed by
		// this day start.
		long today = (Long) NCMFirmwareVulnerabilityUtil.getStartOfDay(System.currentTimeMillis());
		JSONArray series = get("ncmreports/getFVDailyTrendGraphData").getJSONArray("data");
		assertEquals("Total Vulnerable Devices", series.getJSONObject(0).getString("seriesname"));
		// Six is every device-CVE pair seen today: R1 and R2 each with 0001 and 0002, J1 with
		// 0002, and R1 with 0003. The second series holds two, R1's fixed 0001 and 0002.
		assertEquals("[[[" + today + ",6]]]", series.getJSONObject(0).getJSONArray("data").toString());
		assertEquals("[[[" + today + ",2]]]", series.getJSONObject(1).getJSONArray("data").toString());
		// A lower-case CVE id still matches. For 0001, two devices had it and one of them, R1,
		// fixed it.
		series = get("ncmreports/getFVDailyTrendGraphData", "CVEID", "cve-2023-0001").getJSONArray("data");
		assertEquals("All Devices", series.getJSONObject(0).getString("seriesname"));
		assertEquals("[[[" + today + ",2]]]", series.getJSONObject(0).getJSONArray("data").toString());
		assertEquals("[[[" + today + ",1]]]", series.getJSONObject(1).getJSONArray("data").toString());

		// One trend row per CVE gives three rows.
		assertEquals(3, get("ncmreports/getFVDailyTrendData").getJSONArray("rows").length());
		JSONObject row = get("ncmreports/getFVDailyTrendData", "CVEID", "CVE-2023-0001").getJSONArray("rows").getJSONObject(0);
		assertEquals(2, row.getInt("TOTAL_DEVICES_COUNT"));
		assertEquals(1, row.getInt("FIXED_DEVICES_COUNT"));
		assertTrue(row.getBoolean("showSubGrid"));
		// DATE is today formatted as MMM d, yyyy, so the test builds the same string from the day
		// start.
		assertEquals(new SimpleDateFormat("MMM d, yyyy").format(new Date(today)), row.getString("DATE"));

		// TREND_ID takes the grid row's id, which links that row to its devices.
		JSONArray devices = get("ncmreports/getFVDailyTrendDataSubGrid", "TREND_ID", String.valueOf(row.getLong("id"))).getJSONArray("rows");
		assertEquals(2, devices.length());
		Map<String, String> states = new HashMap<String, String>();
		for (int i = 0; i < devices.length(); i++) {
			states.put(devices.getJSONObject(i).getString("RESOURCENAME"), devices.getJSONObject(i).getString("STATE") + " " + devices.getJSONObject(i).getString("OSVERSION"));
		}
		// R1 is Fixed at its new version, while R2 is still Open on the old one.
		assertEquals("Fixed 12.4", states.get("R1"));
		assertEquals("Open 15.2(4)M1", states.get("R2"));
	}

	@Test
	public void oldTrendRowsHaveNoSubGrid() throws Exception {
		// Retention is cut to two days on the shared SystemProperties instance, so the finally
		// block must reset it or later tests would see it.
		SystemProperties.getInstance().put("FV_HISTORY_RETAIN_DAYS", "2");
		try {
			// Moving 0003's trend row back three days puts it outside the two-day window, while
			// the row stays in the table.
			sql("UPDATE NCMFVFixTrend SET \"date\" = \"date\" - INTERVAL '3 days' WHERE VULID = (SELECT VULID FROM NCMFVVULNERABILITYDETAILS WHERE CVEID = 'CVE-2023-0003')");
			JSONArray rows = get("ncmreports/getFVDailyTrendData").getJSONArray("rows");
			// The old row is still listed, last, and it alone loses its sub-grid. The rows dated
			// today keep theirs.
			assertEquals(3, rows.length());
			assertTrue(rows.getJSONObject(0).getBoolean("showSubGrid"));
			assertEquals("CVE-2023-0003", rows.getJSONObject(2).getString("CVEID"));
			assertFalse(rows.getJSONObject(2).getBoolean("showSubGrid"));
		} finally {
			SystemProperties.getInstance().put("FV_HISTORY_RETAIN_DAYS", null);
		}
	}

	@Test
	public void vulnerableDevicesAndDeviceHistory() throws Exception {
		JSONArray rows = get("ncmreports/getVulnDevicesList").getJSONArray("rows");
		assertEquals(3, rows.length());
		Map<String, String> counts = new HashMap<String, String>();
		for (int i = 0; i < rows.length(); i++) {
			counts.put(rows.getJSONObject(i).getString("RESOURCENAME"), rows.getJSONObject(i).getString("VULCOUNT"));
		}
		// After the change, R1 has only 0003 open, R2 keeps 0001 and 0002, and J1 keeps 0002.
		// VULCOUNT is compared as a string.
		assertEquals("1", counts.get("R1"));
		assertEquals("2", counts.get("R2"));
		assertEquals("1", counts.get("J1"));
		// The group filter leaves R1 and J1.
		assertEquals(2, get("ncmreports/getVulnDevicesList", "DG_ID", group).getJSONArray("rows").length());

		rows = get("ncmreports/getDeviceVulnHistory", "resourceId", String.valueOf(r1)).getJSONArray("rows");
		// R1 has five rows: 0001 and 0002 each as Open and then as Fixed, plus 0003 found. Only
		// the Fixed rows carry the new version 12.4.
		assertEquals(5, rows.length());
		int fixed = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if ("Fixed".equals(r.getString("STATE"))) {
				fixed++;
				assertEquals("12.4", r.getString("OSVERSION"));
			}
		}
		assertEquals(2, fixed);
		// An unknown resource id gives empty rows rather than an error.
		assertEquals(0, get("ncmreports/getDeviceVulnHistory", "resourceId", "99999").getJSONArray("rows").length());
	}
}

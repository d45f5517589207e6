/*
 * Checks the CVE-centred grids, counts and detail views built from the imported vulnerability
 * data. Setup adds three devices, two of which share one vendor, OS and version while the third
 * has another vendor, then loads the shared DATA fixture. The assertions rely on that fixture
 * giving two CVEs for these devices: one critical with an exploit and two links, and one important
 * with two vulnerability types. The last test marks r1's vulnerabilities as ignored and checks
 * that the device drops out of the lists and counts.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The CVE-centric grids and details of the firmware vulnerabilities found on the devices.
 */
public class FirmwareVulnCveGridsTest extends FirmwareVulnTestBase {

	/**
	 * Kept so tests can ask for this device's snapshot and change its vulnerability state.
	 */
	private long r1;

	@Before
	public void devicesAndData() throws Exception {
		r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		importData(DATA);
	}

	private long vulId(String cve) throws Exception {
		// The count helper is used here to read a single value, the VULID of the given CVE, which
		// the sub-grid request takes as its key.
		return count("SELECT VULID FROM NCMFVVULNERABILITYDETAILS WHERE CVEID = '" + cve + "'");
	}

	@Test
	public void cveListAndItsDevices() throws Exception {
		JSONArray details = get("ncmcompliance/getFirmVulnDetails").getJSONArray("details");
		// Only CVEs that affect at least one of the three devices are listed, two here.
		assertEquals(2, details.length());
		JSONObject first = details.getJSONObject(0);
		assertEquals("CVE-2023-0001", first.getString("cveid"));
		assertEquals("Critical", first.getString("severity"));
		// CVE-2023-0001 hits the two devices that share a version, while the second CVE covers all
		// three devices, hence 2 and 3.
		assertEquals(2, first.getInt("devicecount"));
		assertTrue(first.getBoolean("exploit"));
		assertEquals(2, first.getJSONArray("url").length());
		assertEquals("Remote code execution in the web UI.", first.getString("summary"));
		JSONObject second = details.getJSONObject(1);
		assertEquals(3, second.getInt("devicecount"));
		assertEquals(2, second.getJSONArray("vulType").length());
		assertFalse(second.getBoolean("exploit"));

		JSONArray devices = get("ncmcompliance/getNCMFirmwareVulListAllSubGrid", "vulId", String.valueOf(vulId("CVE-2023-0002"))).getJSONArray("Result");
		assertEquals(3, devices.length());
		assertEquals("Open", devices.getJSONObject(0).getString("STATE"));
		assertEquals("Cisco", devices.getJSONObject(0).getString("Vendor"));

		// rows=2 limits the page to two entries, while records still gives the full total of
		// three.
		JSONObject affected = get("ncmcompliance/getCveAffectedDeviceDetails", "CVEID", "CVE-2023-0002", "rows", "2");
		assertEquals(3, affected.getInt("records"));
		assertEquals(2, affected.getJSONArray("rows").length());
		// An unknown CVE gives an empty page rather than an error.
		assertEquals(0, get("ncmcompliance/getCveAffectedDeviceDetails", "CVEID", "CVE-1999-0000").getJSONArray("rows").length());
	}

	@Test
	public void gridWithSeverityFilterAndCounts() throws Exception {
		JSONObject grid = get("ncmcompliance/getFirmVulnGrid");
		JSONArray rows = grid.getJSONArray("rows");
		assertEquals(2, rows.length());
		JSONArray cell = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals("CVE-2023-0001", cell.getString(1));
		// Cell 2 holds the score, compared with a small tolerance because it is a double.
		assertEquals(9.8, cell.getDouble(2), 0.001);
		assertTrue(cell.getBoolean(5));
		assertEquals(2, cell.getInt(6));
		// Filtering by severity Important keeps only CVE-2023-0002.
		rows = get("ncmcompliance/getFirmVulnGrid", "SEVERITY", "Important").getJSONArray("rows");
		assertEquals(1, rows.length());
		assertEquals("CVE-2023-0002", rows.getJSONObject(0).getJSONArray("cell").getString(1));
		assertEquals(1, get("ncmcompliance/getFirmVulnGrid", "EXPLOIT", "true").getJSONArray("rows").length());

		JSONObject counts = get("ncmcompliance/getFirmwareVulnerabilityGridSeverityCount");
		assertEquals(1, counts.getInt("Critical"));
		assertEquals(1, counts.getInt("Important"));
		// A severity with no CVE still appears in the counts, with zero.
		assertEquals(0, counts.getInt("Low"));
		assertEquals(2, counts.getInt("totalCount"));
		assertEquals(1, counts.getInt("exploitCount"));

		JSONObject widget = get("ncmcompliance/getFirmVulCveSeverityStatus");
		assertEquals(2, widget.getInt("totalCount"));
		assertEquals(1, widget.getInt("exploitCriticalCount"));
		assertEquals("Critical", widget.getJSONArray("Data").getJSONArray(0).getString(0));
		assertEquals(1, get("ncmcompliance/getFirmVulCveSeverityStatus", "EXPLOIT", "true").getInt("totalCount"));
	}

	@Test
	public void cveDetailsAndDeviceSnapshot() throws Exception {
		// The CVE id is sent in lower case and is still found.
		JSONObject cve = get("ncmcompliance/getCveDetailsForFirmwareVulnerability", "CVEID", "cve-2023-0002");
		assertTrue(cve.getBoolean("isAvailable"));
		assertEquals("Important", cve.getString("SEVERITY"));
		assertEquals(2, cve.getJSONArray("AFFECTED").length());
		assertEquals(3, cve.getInt("DEVICECOUNT"));
		assertFalse(get("ncmcompliance/getCveDetailsForFirmwareVulnerability", "CVEID", "CVE-1999-0000").getBoolean("isAvailable"));

		JSONObject snapshot = get("ncmcompliance/getSnapshotFirmwareVulnerabilityDetails", "resourceId", String.valueOf(r1));
		// records counts the CVEs on the device, not the link or type rows joined to them.
		assertEquals(2, snapshot.getInt("records"));
		JSONArray rows = snapshot.getJSONArray("rows");
		assertEquals(2, rows.length());
		assertEquals("CVE-2023-0001", rows.getJSONObject(0).getJSONArray("cell").getString(1));
		// one page of one CVE, though the CVE has several links and types
		rows = get("ncmcompliance/getSnapshotFirmwareVulnerabilityDetails", "resourceId", String.valueOf(r1), "rows", "1", "page", "2").getJSONArray("rows");
		// Page 2 with a page size of 1 returns only the second CVE.
		assertEquals(1, rows.length());
		assertEquals("CVE-2023-0002", rows.getJSONObject(0).getJSONArray("cell").getString(1));
	}

	@Test
	public void ignoredVulnerabilitiesLeaveTheGrids() throws Exception {
		// Ignoring every vulnerability of r1 drops the affected list for CVE-2023-0002 from three
		// to two, empties r1's snapshot and lowers the first CVE's device count from two to one.
		sql("UPDATE VULNERABLEDEVICES SET STATE = 'Ignored' WHERE RESOURCEID = ?", r1);
		assertEquals(2, get("ncmcompliance/getCveAffectedDeviceDetails", "CVEID", "CVE-2023-0002").getJSONArray("rows").length());
		assertEquals(0, get("ncmcompliance/getSnapshotFirmwareVulnerabilityDetails", "resourceId", String.valueOf(r1)).getJSONArray("rows").length());
		assertEquals(1, get("ncmcompliance/getFirmVulnDetails").getJSONArray("details").getJSONObject(0).getInt("devicecount"));
	}
}

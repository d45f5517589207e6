/*
 * Tests three ways of changing vulnerability state: from the per-CVE device grid, from an uploaded
 * CSV of device, CVE and state rows, and by saving a per-CVE comment. state reads the device's
 * state from both VULNERABLEDEVICES and NCMFVResourceStatus, so each assertion checks that the two
 * tables agree. count checks the NCMCVEHistory rows that each change writes. Each test starts from
 * one import of DATA over R1, R2 and J1.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Vulnerability states per device, CVE comments and the state update from an uploaded file.
 */
public class FirmwareVulnStatesTest extends FirmwareVulnTestBase {

	private long r1;
	private long r2;

	@Before
	public void devicesAndData() throws Exception {
		r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		r2 = addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		importData(DATA);
	}

	/**
	 * Answers "device state/resource status state" for the device and CVE, or null when no joined
	 * row exists. The CVE id must match exactly here, unlike in the API calls.
	 */
	private String state(long rsid, String cve) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT vd.STATE || '/' || s.STATE FROM VULNERABLEDEVICES vd JOIN NCMFVVULNERABILITYDETAILS d ON d.VULID = vd.VULID"
						+ " JOIN NCMFVResourceStatus s ON s.RESOURCEID = vd.RESOURCEID AND s.VULID = vd.VULID WHERE vd.RESOURCEID = ? AND d.CVEID = ?")) {
			ps.setLong(1, rsid);
			ps.setString(2, cve);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void statesOfTheDevicesOfACve() throws Exception {
		// Sorting by RESOURCENAME puts R1 in row 0 and R2 in row 1. The id in the first cell is
		// what the save call takes as vulid.
		JSONArray rows = get("ncmcompliance/getCveAffectedDeviceDetails", "CVEID", "CVE-2023-0001", "sidx", "RESOURCENAME").getJSONArray("rows");
		long id1 = rows.getJSONObject(0).getJSONArray("cell").getLong(0);
		long id2 = rows.getJSONObject(1).getJSONArray("cell").getLong(0);
		JSONArray states = new JSONArray().put(new JSONObject().put("vulid", id1).put("state", "Resolved")).put(new JSONObject().put("vulid", id2).put("state", "In Progress"));
		assertTrue(post("ncmcompliance/saveFirmwareVulnerabilityCveStateValues", "STATEDETAILS", states.toString()).getBoolean("isSuccess"));
		assertEquals("Resolved/Resolved", state(r1, "CVE-2023-0001"));
		assertEquals("In Progress/In Progress", state(r2, "CVE-2023-0001"));
		// Only the listed rows change, so R1's 0002 stays Open.
		assertEquals("Open/Open", state(r1, "CVE-2023-0002"));
		// Each changed state adds one history row.
		assertEquals(2, count("SELECT COUNT(*) FROM NCMCVEHistory WHERE STATE IN ('Resolved', 'In Progress')"));
		rows = get("ncmcompliance/getCveAffectedDeviceDetails", "CVEID", "CVE-2023-0001", "sidx", "RESOURCENAME").getJSONArray("rows");
		assertEquals("Resolved", rows.getJSONObject(0).getJSONArray("cell").getString(6));
	}

	@Test
	public void commentOfACve() throws Exception {
		// A lower-case CVE id is accepted. The second save for the same CVE replaces the comment,
		// so one row is left.
		assertTrue(post("ncmcompliance/saveCommentValCveDetails", "cveId", "cve-2023-0001", "comment", "Patch in May").getBoolean("isSuccess"));
		assertTrue(post("ncmcompliance/saveCommentValCveDetails", "cveId", "CVE-2023-0001", "comment", "Patched").getBoolean("isSuccess"));
		assertEquals("Patched", get("ncmcompliance/getCveDetailsForFirmwareVulnerability", "CVEID", "CVE-2023-0001").getString("COMMENT"));
		assertEquals(1, count("SELECT COUNT(*) FROM FIRMWAREVULNERABILITYCVECOMMENTVALUES"));
		// A CVE that is not in the data is refused.
		assertFalse(post("ncmcompliance/saveCommentValCveDetails", "cveId", "CVE-1999-0000", "comment", "x").getBoolean("isSuccess"));
	}

	@Test
	public void statesFromAnUploadedFile() throws Exception {
		// Six rows: R1 by IP with a lower-case state, and R2 by name with a lower-case CVE and
		// In_Progress. Then come an unknown IP, an unknown CVE, an unknown state and a line
		// without three fields.
		String file = "10.0.0.1,CVE-2023-0001,resolved\nR2,cve-2023-0002,In_Progress\n10.0.0.9,CVE-2023-0001,Resolved\n"
				+ "10.0.0.3,CVE-2099-0001,Open\n10.0.0.3,CVE-2023-0002,bogus\nbad line\n";
		JSONObject result = upload("ncmcompliance/updateFVVulnStates", "states.csv", file);
		assertTrue(result.getBoolean("isSuccess"));
		// isSuccess stays true on a partial update, so only the message shows that some rows were
		// skipped.
		assertEquals("Vulnerability states partly updated from the file; some rows were not valid.", result.getString("statusMsg"));
		assertEquals("Resolved/Resolved", state(r1, "CVE-2023-0001"));
		assertEquals("In Progress/In Progress", state(r2, "CVE-2023-0002"));
		// Only the two valid rows wrote history.
		assertEquals(2, count("SELECT COUNT(*) FROM NCMCVEHistory WHERE STATE IN ('Resolved', 'In Progress')"));

		// Sending R1's 0001 as Resolved again, the state it already holds, gives the no-valid-data
		// message and isSuccess false.
		result = upload("ncmcompliance/updateFVVulnStates", "states.csv", "10.0.0.1,CVE-2023-0001,Resolved\n");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("No valid data found in the file.", result.getString("statusMsg"));
	}
}

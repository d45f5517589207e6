package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * CMP-16: the CVE search tool started and stopped over HTTP, and the CVE details it shows.
 */
public class FirmwareVulnCveSearchJobsTest extends FirmwareVulnTestBase {

	@Test
	public void searchStartsAndStopsAndShowsDetails() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		importData(DATA);
		assertFalse(get("ncmcompliance/getCveGridDetailsForSearchTool", "searchStr", "cisco ios").getBoolean("isProcessCompleted"));
		// nothing to search for: the search ends at once
		assertTrue(get("ncmcompliance/getCveGridDetailsForSearchTool", "searchStr", " ").getBoolean("isProcessCompleted"));
		JSONObject stop = get("ncmcompliance/stopCveSearchTool");
		assertTrue(stop.getBoolean("isSuccess"));
		assertEquals("The search has been stopped.", stop.getString("msg"));

		JSONObject details = get("ncmcompliance/getCveDetailsForFirmwareVulnerabilityCveSearchTool", "CVE_ID", "CVE-2023-0002");
		assertTrue(details.getBoolean("isAvailable"));
		assertEquals("juniper", details.getJSONArray("AFFECTED").getJSONObject(1).getString("VENDOR"));
		assertFalse(details.has("STATE"));
		details = get("ncmcompliance/getCveDetailsForFirmwareVulnerabilityCveSearchTool", "CVE_ID", "CVE-2023-0002", "resourceId", String.valueOf(r1));
		assertEquals("Open", details.getString("STATE"));
		assertEquals("15.2(4)M1", details.getString("OSVERSION"));
	}
}

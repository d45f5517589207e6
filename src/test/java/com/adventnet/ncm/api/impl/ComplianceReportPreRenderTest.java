/*
 * Checks the pre-render data of two reports. The compliance report counts the devices of the
 * selected group, or of all devices when DG_ID is empty, and the PCI report names its customizable
 * view.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Prerender data of the compliance and PCI reports (ncmreports).
 */
public class ComplianceReportPreRenderTest extends InventoryTestBase {

	@Test
	public void complianceReportCountsTheGroupsDevicesAndPciReportNamesItsView() throws Exception {
		long a = addDevice("a", "10.4.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.4.0.2", "Cisco Switch", "C2960", "15.0");
		addDevice("c", "10.4.0.3", "Cisco Switch", "C2960", "15.0");
		// The group holds a and b; c stays outside it.
		post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "pair", "DG_DESCRIPTION", "pair", "ComponentSelection", "Devices", "SELECTEDDEVICES", a + "," + b);
		long dg = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'pair'");

		JSONObject pre = get("ncmreports/getComplianceReportPreRender", "DG_ID", String.valueOf(dg));
		assertEquals("Compliance Report", pre.getString("TITLE"));
		assertEquals(2, pre.getInt("TotalDevices"));
		assertEquals(dg, pre.getLong("SELECTED_DG_ID"));
		// The export link carries the selected group's id as its last parameter.
		assertTrue(pre.getString("EXPORT_CSV_URL").endsWith("DEVICE_GROUP_ID=" + dg));
		// An empty DG_ID counts every device, all three here.
		assertEquals(3, get("ncmreports/getComplianceReportPreRender", "DG_ID", "").getInt("TotalDevices"));

		JSONObject pci = get("ncmreports/getPCIReportPreRender");
		assertEquals("PCI Report", pci.getString("TITLE"));
		assertEquals("PCIReviewReport_RTab", pci.getString("CUSTOMIZE_DATA_VIEWNAME"));
	}
}

/*
 * Tests the endpoints that edit devices, using two Juniper routers and a second template,
 * JuniperRouterSRX, of the same personality. Each test posts to an ncmsettings edit endpoint, then
 * reads the affected tables through value() to check every place a device's name, address,
 * template, connection or details is stored. Failing cases check the status message and that no
 * rows changed. updateDevSummary always receives the full parameter set built by summary(), which
 * varies only the host name, address and new template.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing a device's summary, template, IP address, DNS name and system information.
 */
public class InventoryEditDeviceTest extends InventoryTestBase {

	private long r1;
	private long r2;

	@Before
	public void devices() throws Exception {
		r1 = addDevice("r1", "10.7.0.1", "Juniper Router", "MX5", "20.1");
		r2 = addDevice("r2", "10.7.0.2", "Juniper Router", "MX5", "20.1");
		// a second template of the same personality
		long other = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('JuniperRouterSRX', 'Juniper SRX') RETURNING DEVICETEMPLATEID");
		// Links the new template to the JuniperRouter personality, so it is a valid target for a
		// template change.
		sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) SELECT ?, PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'JuniperRouter'", other);
	}

	/**
	 * Returns the first value of the query's first row; when no row matches, the result is null,
	 * as the check on the old connection spec expects.
	 */
	private Object value(String query, Object... args) throws Exception {
		return sqlValue(query, args);
	}

	/**
	 * Parameters for r1: the padded model " MX10 " must be stored trimmed, the empty COLUMNNAME2
	 * stored as NA, and the 28-character description cut to 25 characters plus "...".
	 */
	private String[] summary(String hostName, String ip, String newTemplate) {
		return new String[] { "RESOURCEID", String.valueOf(r1), "HOSTNAME", hostName, "IPADDRESS", ip, "OSVERSION", "21.2", "OSTYPE", "JunOS",
				"MODEL", " MX10 ", "SERIES", "MX", "SYSTEMDESCRIPTION", "core router in rack 12 row 4", "SYSTEMLOCATION", "DC-2",
				"COLUMNNAME1", "owner-a", "COLUMNNAME2", "", "COLUMNNAME3", "c3", "OLD_TEMPLATE_NAME", "JuniperRouter", "NEW_TEMPLATE_NAME", newTemplate };
	}

	@Test
	public void updateDevSummaryMovesTheDeviceToItsNewAddress() throws Exception {
		JSONObject result = post("ncmsettings/updateDevSummary", summary("edge-1", "10.7.0.9", "JuniperRouterSRX"));
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("The device template was changed.", result.getString("statusMsg"));
		assertEquals("core router in rack 12 ro...", result.getString("SystemDescriptionTruncated"));
		assertEquals("edge-1", value("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", r1));
		// The address is reached through NEComponent, NEInterface and IPv4Address, starting from
		// r1 as network element.
		assertEquals("10.7.0.9", value("SELECT a.ADDRESS FROM NEComponent c JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID"
				+ " JOIN IPv4Address a ON a.ADDRESSID = i.NEINTERFACEADDRESSID WHERE c.NETWORKELEMENTID = ?", r1));
		// The interface entry is renamed to IF_ plus the new address.
		assertEquals(1L, value("SELECT COUNT(*) FROM NCMDevices WHERE RESOURCENAME = 'IF_10.7.0.9'"));
		assertEquals("10.7.0.9", value("SELECT NETWORKELEMENTNAME FROM NetworkElement WHERE RESOURCEID = ?", r1));
		assertEquals("Snmp_10.7.0.9", value("SELECT CONNECTIONSPECID FROM ResourceConnection WHERE RESOURCEID = ?", r1));
		assertEquals("public", value("SELECT Community FROM SnmpConnectionSpec WHERE ConnectionID = 'Snmp_10.7.0.9'"));
		assertEquals("10.7.0.9", value("SELECT RemoteHost FROM IPParameters WHERE TransportParamsID = 'Snmp_10.7.0.9'"));
		assertNull(value("SELECT ConnectionID FROM SnmpConnectionSpec WHERE ConnectionID = 'Snmp_10.7.0.1'"));
		assertEquals("10.7.0.9", value("SELECT PropertyValue FROM CLITransportParameters WHERE RESOURCEID = ? AND PropertyName = 'RemoteHost'", r1));
		assertEquals("MX10", value("SELECT MODEL FROM NCMResource WHERE RESOURCEID = ?", r1));
		assertEquals("DC-2", value("SELECT SYSTEMLOCATION FROM NEDetails WHERE RESOURCEID = ?", r1));
		assertEquals("NA", value("SELECT COLUMNVALUE2 FROM NCMResourceCustomColumn WHERE RESOURCEID = ?", r1));
		assertEquals("Juniper SRX", value("SELECT t.DISPLAYNAME FROM NCMResourcesInfo i JOIN NCMDeviceTemplate t ON t.DEVICETEMPLATEID = i.DEVICETEMPLATEID WHERE i.RESOURCEID = ?", r1));
		// The template change leaves the device NOTREADY.
		assertEquals("NOTREADY", value("SELECT STATUS FROM NCMResourceStateHolder WHERE RESOURCEID = ?", r1));
		// The new OS version is recorded as the latest firmware history row, found through
		// NCMResFirmwareMaxVersion.
		assertEquals("21.2", value("SELECT h.OSVERSION FROM NCMResFirmwareMaxVersion m JOIN NCMResourceFirmwareHistory h ON h.DEVICE_INFO_ID = m.MAX_ID WHERE m.RESOURCEID = ?", r1));
		assertEquals(1L, value("SELECT COUNT(*) FROM NCM_UserAudit WHERE REASON = 'Edited the details of the device edge-1'"));
	}

	@Test
	public void updateDevSummaryRefusesTheAddressOfAnotherDevice() throws Exception {
		JSONObject result = post("ncmsettings/updateDevSummary", summary("edge-1", "10.7.0.2", "JuniperRouter"));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Another device in the inventory has this IP address.", result.getString("statusMsg"));
		assertEquals("r1", value("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", r1));
		assertEquals("Snmp_10.7.0.1", value("SELECT CONNECTIONSPECID FROM ResourceConnection WHERE RESOURCEID = ?", r1));
	}

	@Test
	public void changeDeviceTemplate() throws Exception {
		// Sets validity to true first, so the reset to false after the template change can be
		// seen.
		sql("UPDATE NCMCredentialValidity SET VALIDITY = TRUE WHERE RESOURCEID = ?", r2);
		JSONObject result = post("ncmsettings/changeDeviceTemplate", "RESOURCEID", String.valueOf(r2), "NEW_TEMPLATE_NAME", "JuniperRouterSRX");
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals(false, value("SELECT VALIDITY FROM NCMCredentialValidity WHERE RESOURCEID = ?", r2));
		assertEquals("NOTREADY", value("SELECT STATUS FROM NCMResourceStateHolder WHERE RESOURCEID = ?", r2));
		result = post("ncmsettings/changeDeviceTemplate", "RESOURCEID", String.valueOf(r2), "NEW_TEMPLATE_NAME", "NoSuchTemplate");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The device template could not be changed.", result.getString("statusMsg"));
	}

	@Test
	public void ipAddressAndNameFromDns() throws Exception {
		long local = addDevice("localhost", "10.7.0.5", "Juniper Router", "MX5", "20.1");
		JSONObject result = post("ncmsettings/updateIpAddress", "RESOURCEIDS", local + "," + r2);
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("127.0.0.1", value("SELECT RemoteHost FROM IPParameters WHERE TransportParamsID = 'Snmp_10.7.0.5'"));
		assertEquals(1L, value("SELECT COUNT(*) FROM NCMDevices WHERE RESOURCENAME = 'IF_127.0.0.1'"));
		assertEquals("127.0.0.1", value("SELECT PropertyValue FROM CLITransportParameters WHERE RESOURCEID = ? AND PropertyName = 'RemoteHost'", local));
		assertEquals(r2, ((Number) get("ncmsettings/isIPAvailable", "IPADDRESS", "10.7.0.2").get("resourceId")).longValue());
		// An id with no device makes the call fail.
		assertFalse(post("ncmsettings/updateIpAddress", "RESOURCEIDS", "999999").getBoolean("isSuccess"));

		sql("UPDATE NCMDevices SET RESOURCENAME = 'lab-device' WHERE RESOURCEID = ?", local);
		// Here the ids go as a JSON array, not the comma list used by updateIpAddress; localhost
		// is renamed back from lab-device and r2 keeps its name.
		result = post("ncmsettings/updateDNS", "RESOURCEID", "[" + local + "," + r2 + "]");
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("localhost", value("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", local));
		assertEquals("r2", value("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCEID = ?", r2));
	}

	@Test
	public void updateDevSysInfoOfDevicesByAddress() throws Exception {
		// Applies to both devices: the model, end-of-sale and end-of-support dates as dd-MMM-yyyy,
		// and custom column 3.
		JSONObject result = post("ncmsettings/updateDevSysInfo", "IPADDRESSES", "10.7.0.1,10.7.0.2", "MODEL", "MX204",
				"ENDOFSALEDATE", "01-Jan-2090", "ENDOFSUPPORTDATE", "01-Jan-2095", "COLUMNNAME3", "rack-7");
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("MX204", value("SELECT MODEL FROM NCMResource WHERE RESOURCEID = ?", r2));
		// Properties not given, such as the OS version, stay as they were.
		assertEquals("20.1", value("SELECT OSVERSION FROM NCMResource WHERE RESOURCEID = ?", r2));
		// The EOL row gets FUTURE_EOL true for these far-off dates and records the personality
		// name.
		assertEquals(true, value("SELECT FUTURE_EOL FROM NCMDeviceEOL WHERE RESOURCEID = ?", r1));
		assertEquals("JuniperRouter", value("SELECT PERSONALITYNAME FROM NCMDeviceEOL WHERE RESOURCEID = ?", r1));
		assertEquals("rack-7", value("SELECT COLUMNVALUE3 FROM NCMResourceCustomColumn WHERE RESOURCEID = ?", r2));

		// An address list with no property to set gets this message.
		result = post("ncmsettings/updateDevSysInfo", "IPADDRESSES", "10.7.0.1");
		assertEquals("Give at least one property to update.", result.getString("statusMsg"));
		result = post("ncmsettings/updateDevSysInfo", "IPADDRESSES", "10.9.9.9", "MODEL", "x");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("None of the devices is in your inventory.", result.getString("statusMsg"));
		// The three-part "10.7.0" is refused as neither an address nor a host name.
		result = post("ncmsettings/updateDevSysInfo", "IPADDRESSES", "10.7.0", "MODEL", "x");
		assertEquals("Enter a valid IP address or host name.", result.getString("statusMsg"));
	}
}

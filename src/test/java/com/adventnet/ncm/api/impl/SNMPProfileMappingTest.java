/*
 * Tests the SNMP profile mapping endpoints of ncmsettings. Before each test it makes three devices
 * and three shared profiles, two of which are flagged as SNMP profiles. The pre-render case
 * expects the selected device to be split from the others and only SNMP profiles to be offered.
 * The mapping case moves devices off a non-SNMP profile onto an SNMP one, maps a group's device,
 * and expects a non-SNMP profile to be refused with nothing changed. mappedTo reads each result
 * back from NCMDeviceToSNMPMapping.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Mapping devices, one by one or by device group, to an SNMP profile (ncmsettings).
 */
public class SNMPProfileMappingTest extends InventoryTestBase {

	private long coreA;
	private long coreB;
	private long edgeC;
	private long v2c;
	private long cli;

	@Before
	public void devicesAndProfiles() throws Exception {
		coreA = addDevice("core-a", "10.6.0.1", "Cisco Switch", "C3750", "12.2");
		coreB = addDevice("core-b", "10.6.0.2", "Cisco Switch", "C2960", "15.0");
		edgeC = addDevice("edge-c", "10.6.0.3", "Juniper Router", "MX80", "18.1");
		// Only this id is kept. The unnamed "Snmp_private" row still counts toward the two
		// profiles the pre-render lists.
		v2c = insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES ('Snmp_public', TRUE) RETURNING PROFILEID");
		insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES ('Snmp_private', TRUE) RETURNING PROFILEID");
		// ISSNMPPROFILE is FALSE, so this profile must never be offered or accepted for SNMP
		// mapping.
		cli = insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES ('ssh-admin', FALSE) RETURNING PROFILEID");
	}

	private long mappedTo(long resourceId) throws Exception {
		// COALESCE turns a missing mapping row into -1, so an unmapped device reads -1 instead of
		// failing.
		return insert("SELECT COALESCE((SELECT PROFILEID FROM NCMDeviceToSNMPMapping WHERE RESOURCEID = ?), -1)", resourceId);
	}

	@Test
	public void preRenderSplitsTheSelectedDevicesAndListsTheSNMPProfiles() throws Exception {
		JSONObject form = get("ncmsettings/deviceSNMPPreRender", "selectedDevices", "" + coreA);
		assertTrue(form.getBoolean("isSuccess"));
		assertEquals("core-a", form.getJSONObject("SelectedResources").getString("" + coreA));
		// "Resources" holds the two devices that were not selected.
		assertEquals(2, form.getJSONObject("Resources").length());
		assertEquals("edge-c", form.getJSONObject("Resources").getString("" + edgeC));
		JSONObject profiles = form.getJSONObject("Profiles");
		assertEquals(2, profiles.length());
		assertEquals("Snmp_public", profiles.getString("" + v2c));
		assertFalse(profiles.has("" + cli));
	}

	@Test
	public void devicesAndGroupsAreMappedToTheProfile() throws Exception {
		// coreA starts mapped to the non-SNMP profile, so the update below has to replace an
		// existing mapping rather than add a second one.
		sql("INSERT INTO NCMDeviceToSNMPMapping (RESOURCEID, PROFILEID) VALUES (?, ?)", coreA, cli);
		assertTrue(post("ncmsettings/updateSNMPMapping", "selectedDevices", coreA + "," + coreB, "selectedProfile", "" + v2c).getBoolean("isSuccess"));
		assertEquals(v2c, mappedTo(coreA));
		assertEquals(v2c, mappedTo(coreB));
		// edgeC was not in selectedDevices, so it stays unmapped.
		assertEquals(-1, mappedTo(edgeC));

		assertTrue(post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "edge", "ComponentSelection", "Devices", "SELECTEDDEVICES", "" + edgeC).getBoolean("isSuccess"));
		long edge = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'edge'");
		// With isDGSelected, the devices are taken from the group in selectedDG, not from
		// selectedDevices.
		assertTrue(post("ncmsettings/updateSNMPMapping", "isDGSelected", "true", "selectedDG", "" + edge, "selectedProfile", "" + v2c).getBoolean("isSuccess"));
		assertEquals(v2c, mappedTo(edgeC));

		// a profile that is not an SNMP profile is refused
		assertFalse(post("ncmsettings/updateSNMPMapping", "selectedDevices", "" + coreA, "selectedProfile", "" + cli).getBoolean("isSuccess"));
		assertEquals(v2c, mappedTo(coreA));
	}
}

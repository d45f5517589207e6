/*
 * Exercises three onboarding endpoints over seeded topology, template and SNMP rows. They cover
 * listing host nodes not yet in NCM, looking up vendor and template from a node's sysObjectID, and
 * discovery started by an external notification. The notification is either run locally against a
 * test SNMP agent or, on a central server, forwarded to a probe over LocalChannel. node and
 * template insert the rows these lookups read. The last test sets static flags and system
 * properties and restores them in finally.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.snmp4j.smi.OID;

/**
 * Onboarding helpers: nodes of the host not in NCM, template and vendor by sysObjectID, ServiceNow-started
 * discovery.
 */
public class OnboardingHelpersTest extends SnmpDeviceTestBase {

	/**
	 * Adds a host node as TopoObject, ManagedObject and OpManagerObject rows; the SnmpNode row
	 * with its sysObjectID is added only when sysOID is not null.
	 */
	private void node(String name, String ip, String category, String sysOID) throws Exception {
		sql("INSERT INTO TopoObject (NAME, IPADDRESS, ISNODE) VALUES (?, ?, TRUE)", name, ip);
		sql("INSERT INTO ManagedObject (NAME) VALUES (?)", name);
		// The display name is the upper-cased name, and the type is the category followed by "
		// type".
		sql("INSERT INTO OpManagerObject (NAME, DISPLAYNAME, TYPE, CATEGORY) VALUES (?, ?, ?, ?)", name, name.toUpperCase(), category + " type", category);
		if (sysOID != null) {
			sql("INSERT INTO SnmpNode (NAME, SYSOID) VALUES (?, ?)", name, sysOID);
		}
	}

	private long template(String name, String vendor) throws Exception {
		// The display name replaces underscores with spaces, so "A_B" becomes "A B"; each call
		// also creates a new vendor row.
		long id = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES (?, ?) RETURNING DEVICETEMPLATEID", name, name.replace('_', ' '));
		long vendorId = insert("INSERT INTO NCMVendor (VENDORNAME) VALUES (?) RETURNING VENDORID", vendor);
		sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (?, ?)", id, vendorId);
		return id;
	}

	@Test
	public void hostNodesNotInNcmAndTheirTemplate() throws Exception {
		device("core", "10.1.1.2", "Cisco");
		node("sw-a", "10.1.1.1", "Switch", ".1.3.6.1.4.1.9.1.1208");
		node("rtr-b", "10.1.1.2", "Router", null);
		node("srv-c", "10.1.1.3", "Server", null);
		node("fw-d", "10.1.1.4", "NextGenFirewall", ".1.3.6.1.4.1.9.1.9999");
		long category = insert("INSERT INTO CategoryDefinition (CATEGORYNAME) VALUES ('NextGenFirewall') RETURNING CATEGORYID");
		// Maps the NextGenFirewall category to the parent category Firewall.
		sql("INSERT INTO ParentCategory (CATEGORYID, PARENTNAME) VALUES (?, 'Firewall')", category);

		JSONArray nodes = new JSONArray(call("GET", "ncmsettings/getNcmNonInventoryDevicesFromOpm", API_KEY));
		Set<String> listed = new TreeSet<String>();
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			// HOSTNAME comes back as the upper-cased display name set by node().
			listed.add(n.getString("ipaddress") + "|" + n.getString("HOSTNAME") + "|" + n.getString("CATEGORY"));
		}
		// The TreeSet makes the comparison independent of the answer's order; srv-c is not listed.
		assertEquals(Set.of("10.1.1.1|SW-A|Switch", "10.1.1.4|FW-D|NextGenFirewall"), listed);

		long ios = template("Cisco_IOS", "Cisco");
		// One OID is in the NCMDeviceSysOID table and the other in the custom table, both pointing
		// to the same template, so the two addresses agree.
		sql("INSERT INTO NCMDeviceSysOID (SYSOID, MODEL, DEVICETEMPLATEID) VALUES ('.1.3.6.1.4.1.9.1.1208', '2960', ?)", ios);
		sql("INSERT INTO CustDeviceSysOID (SYSOID, MODEL, DEVICETEMPLATEID) VALUES ('.1.3.6.1.4.1.9.1.9999', 'lab', ?)", ios);
		JSONObject both = get("ncmsettings/getTemplateDetailsForDevice", "ipAddress", "10.1.1.1,10.1.1.4");
		assertEquals("Cisco", both.getString("VENDOR"));
		assertEquals("Cisco IOS", both.getString("DEVICETEMPLATE"));
		JSONObject unknown = get("ncmsettings/getTemplateDetailsForDevice", "ipAddress", "10.1.1.1,10.1.1.3");
		assertFalse(unknown.toString(), unknown.has("DEVICETEMPLATE"));
	}

	@Test
	public void serviceNowNotificationStartsDiscovery() throws Exception {
		// No discovery details row exists yet, so the notification is refused.
		JSONObject disabled = post("ncmsettings/syncServiceNowWithNCM", "resourceName", "127.0.0.1");
		assertEquals("CMDB Discovery is not enabled", disabled.getString("msg"));

		// the device answers only the chosen profile's community; its sysObjectID is of no template
		try (SnmpTestAgent agent = new SnmpTestAgent("snow-ro")) {
			agent.put(SNMPUtil.SYSDESCRIPTION_OID, "lab box").put(SNMPUtil.SYSOBJECTID_OID, new OID("1.3.6.1.4.1.99999.1")).put(SNMPUtil.HOSTNAME_OID, "box");
			// The profile uses the agent's port and the only community the agent answers.
			long profile = snmpProfile("snow", agent.getPort(), "snow-ro", "1");
			// A one-second timeout with no retries keeps the discovery run short.
			sql("INSERT INTO NCMProfileProps (PROFILEID, PROPERTYNAME, PROPERTYVALUE) VALUES (?, 'SnmpTimeout', '1'), (?, 'SnmpRetries', '0')", profile, profile);
			// This row enables notification-started discovery with that profile.
			sql("INSERT INTO NCMServiceNowDiscoveryDetails (PROFILEID) VALUES (?)", profile);
			JSONObject started = post("ncmsettings/syncServiceNowWithNCM", "resourceName", "127.0.0.1", "assetTag", "P1000");
			assertEquals("P1000", started.getString("assetTag"));
			// awaitRows waits until the run leaves INPROGRESS; the unknown sysObjectID ends as
			// FAILURE with NOT_SUPPORTED_MODEL.
			assertEquals(List.of("127.0.0.1|FAILURE|NOT_SUPPORTED_MODEL"),
					awaitRows("SELECT IPADDRESS, DISCOVERYSTATUS, DESCRIPTION FROM NCMDiscoveryStateHolder WHERE DISCOVERYSTATUS <> 'INPROGRESS'"));
		}
		// The task type names the source and the address.
		assertEquals(List.of("ServiceNow 127.0.0.1"), rows("SELECT DISCOVERYTYPE FROM NCMDiscoveryTask"));
	}

	@Test
	public void serviceNowNotificationOnCentralGoesToTheProbeOfItsTag() throws Exception {
		sql("INSERT INTO NCMServiceNowDiscoveryDetails (PROFILEID) VALUES (?)", snmpProfile("snow", 1, "snow-ro", "1"));
		long east = device("east-1", "10.3.0.1", "Cisco");
		long west = device("west-1", "10.3.0.2", "Cisco");
		// Each device is mapped to its own probe, and only west-1 gets the branch tag below.
		sql("INSERT INTO NCMDeviceToProbeMapping (RESOURCEID, PROBE) VALUES (?, 'probe-east'), (?, 'probe-west')", east, west);
		long tag = insert("INSERT INTO NCMTag (TAGNAME, DISPLAYNAME) VALUES ('branch', 'Branch') RETURNING TAGID");
		sql("INSERT INTO NCMTagResource (TAG_ID, RESOURCEID) VALUES (?, ?)", tag, west);
		// These settings are restored in finally because they are static or system-wide; clear()
		// drops deliveries left by earlier tests.
		NmsUtil.isNCMEE = true;
		System.setProperty("ncm.server.role", "1");
		System.setProperty("SERVICENOW_TAG", "u_ncm_tag");
		LocalChannel.clear();
		try {
			// The tag value arrives under the parameter named by SERVICENOW_TAG.
			post("ncmsettings/syncServiceNowWithNCM", "resourceName", "10.3.0.9", "u_ncm_tag", "branch");
			// Only deliveries with transfer ID 2609 are counted.
			List<LocalChannel.Delivery> sent = LocalChannel.sent().stream().filter(d -> d.transferId == 2609).collect(Collectors.toList());
			assertEquals(1, sent.size());
			assertEquals("probe-west", sent.get(0).destination);
			// The forwarded payload is a map whose DataObject map carries the notified
			// resourceName.
			assertEquals("10.3.0.9", ((Map) ((Map) sent.get(0).data.getData()).get("DataObject")).get("resourceName"));
		} finally {
			NmsUtil.isNCMEE = false;
			System.clearProperty("ncm.server.role");
			System.clearProperty("SERVICENOW_TAG");
		}
	}
}

package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Interfaces and VLANs of a device read over SNMP from an agent on
 * 127.0.0.1, started by the API and shown by it.
 */
public class InterfaceVlanDiscoveryTest extends SnmpDeviceTestBase {

	/**
	 * Writes one interface row into the agent: index, description, type, speed as Gauge32, MAC
	 * from colon-separated hex, admin and oper status, and a Counter32 of 1000.
	 */
	private static void ifEntry(SnmpTestAgent agent, int index, String descr, int type, long speed, int admin, int oper, String mac) {
		agent.put("1.3.6.1.2.1.2.2.1.1." + index, index).put("1.3.6.1.2.1.2.2.1.2." + index, descr).put("1.3.6.1.2.1.2.2.1.3." + index, type)
				.put("1.3.6.1.2.1.2.2.1.5." + index, new Gauge32(speed)).put("1.3.6.1.2.1.2.2.1.6." + index, OctetString.fromHexString(mac, ':'))
				.put("1.3.6.1.2.1.2.2.1.7." + index, admin).put("1.3.6.1.2.1.2.2.1.8." + index, oper)
				.put("1.3.6.1.2.1.2.2.1.10." + index, new Counter32(1000));
	}

	/**
	 * The address itself is the index suffix, so entries sort by address, and each one holds the
	 * address, the interface index and the mask.
	 */
	private static void ipEntry(SnmpTestAgent agent, String ip, int ifIndex, String mask) {
		agent.put("1.3.6.1.2.1.4.20.1.1." + ip, new IpAddress(ip)).put("1.3.6.1.2.1.4.20.1.2." + ip, ifIndex).put("1.3.6.1.2.1.4.20.1.3." + ip, new IpAddress(mask));
	}

	@Test
	public void interfacesOverSnmpIntoTheInventory() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			// The lab profile below uses version "1", so the agent takes the v2c path.
			agent.put("1.3.6.1.2.1.1.1.0", "Cisco IOS Software").put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			ifEntry(agent, 1, "GigabitEthernet0/1", 6, 1000000000L, 1, 1, "00:1a:2b:3c:4d:01");
			ifEntry(agent, 2, "GigabitEthernet0/2", 6, 100000000L, 1, 2, "00:1a:2b:3c:4d:02");
			// Type 53 is expected as propVirtual and type 6 as ethernetCsmacd. A speed of 1500000
			// is expected as 1.5 Mbps, and admin and oper status 2 as Down.
			ifEntry(agent, 10, "Vlan10", 53, 1500000L, 2, 2, "00:1a:2b:3c:4d:0a");
			// Two addresses on interface 1 are expected joined by commas, with masks in the same
			// order; interface 2 has none and stays null.
			ipEntry(agent, "10.0.0.1", 1, "255.255.255.0");
			ipEntry(agent, "10.9.0.1", 1, "255.255.0.0");
			ipEntry(agent, "192.168.10.1", 10, "255.255.255.0");
			long id = device("core-sw", "127.0.0.1", "Cisco");
			mapProfile(id, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));

			JSONObject started = get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id));
			assertTrue(started.toString(), started.getBoolean("isSuccess"));
			// The status row appears only when the background task ends, so it is awaited before
			// the interface rows are read.
			assertEquals(List.of("SUCCESS"), awaitRows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
			assertEquals(List.of("1|GigabitEthernet0/1|ethernetCsmacd|1 Gbps|Up|Up|00:1a:2b:3c:4d:01|10.0.0.1,10.9.0.1|255.255.255.0,255.255.0.0",
					"2|GigabitEthernet0/2|ethernetCsmacd|100 Mbps|Up|Down|00:1a:2b:3c:4d:02|null|null",
					"10|Vlan10|propVirtual|1.5 Mbps|Down|Down|00:1a:2b:3c:4d:0a|192.168.10.1|255.255.255.0"),
					rows("SELECT IFINDEX, INTERFACENAME, IFTYPE, IFINSPEED, IFADMINSTATUS, IFOPERSTATUS, IFMACADDR, IPADDRESS, IFNETMASK"
							+ " FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY IFINDEX::INTEGER", id));
			JSONObject times = get("ncmsettings/getIntfVlanLastChangeDetails", "resourceId", String.valueOf(id));
			// After a run, the last update time is no longer "NA".
			assertFalse(times.toString(), "NA".equals(times.getString("intfLastUpdate")));
		}
	}

	@Test
	public void interfacesStayWhenAGetFailsAfterTheWalk() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			ifEntry(agent, 1, "GigabitEthernet0/1", 6, 1000000000L, 1, 1, "00:1a:2b:3c:4d:01");
			// interface 2 answers the index walk, but its speed is not a number
			ifEntry(agent, 2, "GigabitEthernet0/2", 6, 100000000L, 1, 2, "00:1a:2b:3c:4d:02");
			// Replaces the Gauge32 speed of interface 2 with a string at the same OID, so reading
			// its details fails after the walk.
			agent.put("1.3.6.1.2.1.2.2.1.5.2", "unknown");
			long id = device("core-sw", "127.0.0.1", "Cisco");
			mapProfile(id, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));
			// Rows from an earlier discovery that a failed run must leave untouched.
			sql("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, IFINDEX, INTERFACENAME) VALUES (?, '1', 'Gi0/1'), (?, '2', 'Gi0/2')", id, id);

			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("FAILURE"), awaitRows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
			// The rows keep their old names, not the names the agent serves.
			assertEquals(List.of("1|Gi0/1", "2|Gi0/2"), rows("SELECT IFINDEX, INTERFACENAME FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY IFINDEX", id));
		}
	}

	@Test
	public void addressesAfterOneOfNoKnownInterfaceAreStored() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			ifEntry(agent, 1, "GigabitEthernet0/1", 6, 1000000000L, 1, 1, "00:1a:2b:3c:4d:01");
			ipEntry(agent, "10.0.0.1", 99, "255.255.255.0");
			ipEntry(agent, "10.9.0.1", 1, "255.255.0.0");
			long id = device("core-sw", "127.0.0.1", "Cisco");
			mapProfile(id, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));

			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("SUCCESS"), awaitRows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
			// Only interface 1 is stored, with the second address alone.
			assertEquals(List.of("1|10.9.0.1|255.255.0.0"), rows("SELECT IFINDEX, IPADDRESS, IFNETMASK FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", id));
		}
	}

	@Test
	public void ciscoVlansOverSnmpAndTheirView() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			String vtp = "1.3.6.1.4.1.9.9.46.1.3.1.1.";
			// The values 1 and 2 are expected back as active and notInService; the "4." entries
			// give the names.
			agent.put(vtp + "2.1.1", 1).put(vtp + "2.1.20", 1).put(vtp + "2.1.30", 2);
			agent.put(vtp + "4.1.1", "default").put(vtp + "4.1.20", "users").put(vtp + "4.1.30", "parked");
			// A value past the VTP table, so a walk that leaves the table meets other data and not
			// the end of the MIB.
			agent.put("1.3.6.1.6.3.1.1.4.1.0", "after the VTP table");
			long id = device("access-sw", "127.0.0.1", "Cisco");
			mapProfile(id, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));

			JSONObject started = get("ncmsettings/discoverVlanDetails", "resourceId", String.valueOf(id));
			assertTrue(started.toString(), started.getBoolean("isSuccess"));
			assertEquals(List.of("SUCCESS"), awaitRows("SELECT VLANSTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));

			// Page 1 of 10 rows holds all three VLANs.
			JSONObject view = get("ncmsettings/getDevVlanDetails", "deviceId", String.valueOf(id), "page", "1", "rows", "10");
			JSONArray rows = view.getJSONArray("rows");
			assertEquals(view.toString(), 3, rows.length());
			StringBuilder cells = new StringBuilder();
			for (int i = 0; i < rows.length(); i++) {
				JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
				// Cells 1 to 3 are taken as name, index and status to compare them in one string.
				cells.append(cell.get(1)).append('/').append(cell.get(2)).append('/').append(cell.get(3)).append(' ');
			}
			assertEquals("default/1/active users/20/active parked/30/notInService ", cells.toString());
		}
	}

	@Test
	public void standardBridgeMibForOtherVendors() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("pub")) {
			// A non-Cisco device with a v1 profile; VLANs are expected to be read from this other
			// table.
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.2636.1.1.1.2.21"));
			String q = "1.3.6.1.2.1.17.7.1.4.3.1.";
			// Two VLANs, each with a name under "1." and a value of 1 under "5.", are expected as
			// active.
			agent.put(q + "1.1", "default").put(q + "1.100", "servers").put(q + "5.1", 1).put(q + "5.100", 1);
			long id = device("juniper-sw", "127.0.0.1", "Juniper Networks");
			mapProfile(id, snmpProfile("pub", agent.getPort(), "pub", "0"));

			assertTrue(get("ncmsettings/discoverVlanDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("SUCCESS"), awaitRows("SELECT VLANSTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
			assertEquals(List.of("1|default|active", "100|servers|active"),
					rows("SELECT VLANINDEX, VLANNAME, VLANSTATUS FROM NCMVlanDetails WHERE RESOURCEID = ? ORDER BY VLANINDEX::INTEGER", id));
		}
	}

	@Test
	public void withoutSnmpProfileOrAnswer() throws Exception {
		// The device has no profile mapping, so both requests are refused up front and no
		// background work is started.
		long unmapped = device("no-profile", "127.0.0.1", "Cisco");
		JSONObject vlan = get("ncmsettings/discoverVlanDetails", "resourceId", String.valueOf(unmapped));
		assertFalse(vlan.getBoolean("isSuccess"));
		assertEquals("VLANs cannot be discovered: no SNMP profile is associated with the device", vlan.getString("statusMsg"));
		JSONObject intf = get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(unmapped));
		assertFalse(intf.getBoolean("isSuccess"));

		// a profile whose community the agent does not answer: old VLAN rows go, the change is recorded as failed
		try (SnmpTestAgent agent = new SnmpTestAgent("right")) {
			long id = device("silent", "127.0.0.1", "Cisco");
			// The agent answers only the community "right" and drops "wrong", so every request
			// times out.
			mapProfile(id, snmpProfile("wrong", agent.getPort(), "wrong", "1"));
			sql("INSERT INTO NCMVlanDetails (RESOURCEID, VLANINDEX, VLANNAME, VLANSTATUS) VALUES (?, '5', 'old', 'active')", id);
			// The start still succeeds; the failure shows up only in the recorded status.
			assertTrue(get("ncmsettings/discoverVlanDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("FAILURE"), awaitRows("SELECT VLANSTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
			// The earlier VLAN row is gone even though nothing new was read.
			assertEquals(0, rows("SELECT 1 FROM NCMVlanDetails WHERE RESOURCEID = ?", id).size());
		}
	}
}

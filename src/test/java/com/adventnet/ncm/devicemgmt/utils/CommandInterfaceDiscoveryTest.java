/*
 * Fills NCMResourceInterfaceInfo through the updateNCMInterfaceDetails endpoint for devices that
 * have no SNMP profile mapped. One test serves "show interfaces" output from a CLI peer and checks
 * the parsed rows. The other answers standard ifTable objects from a local SNMP agent, using SNMP
 * credentials stored on the device itself. Both give the device a personality before calling the
 * endpoint.
 */
package com.adventnet.ncm.devicemgmt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OctetString;

/**
 * Interfaces of devices without an SNMP profile, read through their CLI ("show interfaces")
 * or with their own SNMP credentials.
 */
public class CommandInterfaceDiscoveryTest extends CLIDeviceTestBase {

	/**
	 * Holds two interfaces in "show interfaces" form. The first is up, with a description, a /30
	 * address, 1000000 Kbit/sec bandwidth and a MAC. The second is administratively down with only
	 * a MAC and 100000 Kbit/sec.
	 */
	private static final String SHOW_INTERFACES = "GigabitEthernet0/0 is up, line protocol is up \n"
			+ "  Hardware is CN Gigabit Ethernet, address is 0024.c4aa.bb01 (bia 0024.c4aa.bb01)\n"
			+ "  Description: WAN uplink\n"
			+ "  Internet address is 192.0.2.1/30\n"
			+ "  MTU 1500 bytes, BW 1000000 Kbit/sec, DLY 10 usec, \n"
			+ "GigabitEthernet0/1 is administratively down, line protocol is down \n"
			+ "  Hardware is CN Gigabit Ethernet, address is 0024.c4aa.bb02 (bia 0024.c4aa.bb02)\n"
			+ "  MTU 1500 bytes, BW 100000 Kbit/sec, DLY 100 usec, \n";

	/**
	 * Upserts the personality so that a repeated name returns the existing id. The no-op DO UPDATE
	 * is what makes RETURNING yield a row on conflict. The personality is then tied to the
	 * device's template found through NCMResourcesInfo.
	 */
	private long personality(long resourceId, String name) throws Exception {
		long id = insert("INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES (?) ON CONFLICT (PERSONALITYNAME) DO UPDATE SET PERSONALITYNAME = EXCLUDED.PERSONALITYNAME RETURNING PERSONALITYID", name);
		// Inserts nothing if the resource has no NCMResourcesInfo row.
		sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) SELECT DEVICETEMPLATEID, ? FROM NCMResourcesInfo WHERE RESOURCEID = ?", id, resourceId);
		return id;
	}

	@Test
	public void ciscoInterfacesThroughTheCli() throws Exception {
		try (CLIDevicePeer peer = new CLIDevicePeer("netadmin", "s3cret", "rtr#", Map.of("show interfaces", SHOW_INTERFACES))) {
			// The device uses the same credentials as the peer, so login succeeds. The "#" prompt
			// matches the end of the peer's "rtr#".
			long id = addCLIDevice("branch-rtr", "Cisco_2900", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
			personality(id, "CiscoRouter");

			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("1|GigabitEthernet0/0|WAN uplink|CN Gigabit Ethernet|192.0.2.1|255.255.255.252|1 Gbps|Up|Up|00:24:c4:aa:bb:01",
					"2|GigabitEthernet0/1|null|CN Gigabit Ethernet|null|null|100 Mbps|Down|Down|00:24:c4:aa:bb:02"),
					SnmpDeviceTestBase.awaitRows("SELECT IFINDEX, INTERFACENAME, DESCRIPTION, IFTYPE, IPADDRESS, IFNETMASK, IFINSPEED, IFADMINSTATUS, IFOPERSTATUS, IFMACADDR"
							+ " FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY IFINDEX", id));
			// One status row is expected to mark the interface collection as SUCCESS.
			assertEquals(List.of("SUCCESS"), SnmpDeviceTestBase.rows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
		}
	}

	@Test
	public void snmpManagedDeviceWithItsOwnCredentials() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("dev-ro")) {
			// Sets standard ifTable columns for ifIndex 3: index, description, type 22, speed
			// 1544000, an empty physical address, adminStatus 1 and operStatus 2. ipForwarding.0
			// is set as well.
			agent.put("1.3.6.1.2.1.2.2.1.1.3", 3).put("1.3.6.1.2.1.2.2.1.2.3", "Serial0/0/0").put("1.3.6.1.2.1.2.2.1.3.3", 22)
					.put("1.3.6.1.2.1.2.2.1.5.3", new Gauge32(1544000)).put("1.3.6.1.2.1.2.2.1.6.3", new OctetString())
					.put("1.3.6.1.2.1.2.2.1.7.3", 1).put("1.3.6.1.2.1.2.2.1.8.3", 2).put("1.3.6.1.2.1.4.1.0", 1);
			// Username and password are "-" because this device is read over SNMP with the
			// credentials inserted below.
			long id = addCLIDevice("wan-rtr", "Cisco_1800", "Cisco", "SNMP", agent.getPort(), "-", "-", "#");
			personality(id, "CiscoRouter");
			long snmp = protocolId("SNMP");
			// Each credential (SNMP version 1, the agent's port, the read community) gets its own
			// definition, a device credential under the SNMP protocol, and a static value.
			for (String[] value : new String[][] { { "SnmpVersion", "1" }, { "SnmpPort", String.valueOf(agent.getPort()) }, { "ReadCommunity", "dev-ro" } }) {
				long def = insert("INSERT INTO NCMCredentialValueDef (CREDENTIALNAME) VALUES (?) RETURNING DEFINITIONID", value[0]);
				long cred = insert("INSERT INTO NCMCredentialValue (RESOURCEID, PROTOCOLID, DEFINITIONID) VALUES (?, ?, ?) RETURNING CREDENTIALID", id, snmp, def);
				sql("INSERT INTO NCMCredentialStaticValue (CREDENTIALID, CREDENTIALVALUE) VALUES (?, ?)", cred, value[1]);
			}

			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			// Expected: type 22 stored as propPointToPointSerial, 1544000 shown as 1.544 Mbps,
			// admin status Up and oper status Down.
			assertEquals(List.of("3|Serial0/0/0|propPointToPointSerial|1.544 Mbps|Up|Down"),
					SnmpDeviceTestBase.rows("SELECT IFINDEX, INTERFACENAME, IFTYPE, IFINSPEED, IFADMINSTATUS, IFOPERSTATUS FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", id));
		}
	}
}

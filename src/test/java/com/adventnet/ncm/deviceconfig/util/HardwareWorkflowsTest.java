/*
 * Runs one bulk backup of a single router and then checks four results: one stored version,
 * inventory rows parsed from CLI text, and interface and VLAN rows read over SNMP. The router
 * comes from sshDevice, whose peer answers only configuration commands. This test adds the
 * inventory command and an SNMP profile that points at the local agent. Interface and VLAN rows
 * are polled with awaitRows rather than read once.
 */
package com.adventnet.ncm.deviceconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.adventnet.ncm.SnmpDeviceTestBase.awaitRows;
import static com.adventnet.ncm.SnmpDeviceTestBase.rows;

import com.adventnet.ncm.SnmpTestAgent;
import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;
import com.adventnet.ncm.devicemgmt.ScheduleController;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * A bulk backup (ScheduleController) of a Cisco router that answers CLI (SSH peer on 127.0.0.1) and SNMP (an agent
 * on 127.0.0.1, the device's SNMP profile) is followed by the collection of its hardware inventory ("show inventory"),
 * interfaces and VLANs.
 */
public class HardwareWorkflowsTest extends DeviceBackupTestBase {

	/**
	 * Two entries separated by a blank line; each becomes one NCMCiscoInventory row of NAME, PID,
	 * VID and SN. The spaces that pad each PID before its comma are not stored.
	 */
	private static final String SHOW_INVENTORY = "NAME: \"CISCO2901/K9 chassis\", DESCR: \"CISCO2901/K9 chassis, Hw Serial#: FTX1111, Hw Revision: 1.0\"\n"
			+ "PID: CISCO2901/K9       , VID: V05 , SN: FTX1111ABCD\n\n"
			+ "NAME: \"PVDM3-16\", DESCR: \"PVDMIII DSP SIMM with four DSPs\"\n"
			+ "PID: PVDM3-16           , VID: V01 , SN: FOC2222XYZ\n";

	@Test
	public void hardwareInterfacesAndVlansAfterABulkBackup() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			// One interface row at index 1. The gauge 100000000 is stored as "100 Mbps", and the
			// hex octets are stored in the colon form asserted below.
			agent.put("1.3.6.1.2.1.2.2.1.1.1", 1).put("1.3.6.1.2.1.2.2.1.2.1", "FastEthernet0/0").put("1.3.6.1.2.1.2.2.1.3.1", 6)
					.put("1.3.6.1.2.1.2.2.1.5.1", new Gauge32(100000000L)).put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString("00:0c:29:00:00:01", ':'))
					.put("1.3.6.1.2.1.2.2.1.7.1", 1).put("1.3.6.1.2.1.2.2.1.8.1", 1);
			// One VLAN row at index 1, named "default"; its value 1 is stored as status "active".
			agent.put("1.3.6.1.4.1.9.9.46.1.3.1.1.2.1.1", 1).put("1.3.6.1.4.1.9.9.46.1.3.1.1.4.1.1", "default");
			long router = sshDevice("branch-rtr", "hostname branch-rtr\ninterface Fa0/0\n ip address 10.9.0.1 255.255.255.0\nsnmp-server community lab-ro RO\nntp server 10.9.0.9\nend", null);
			// The peer must also reply to the inventory command that the collection sends, since
			// sshDevice answers only configuration commands.
			peers.get(router).answers.put("show inventory", SHOW_INVENTORY);
			// The profile holds version '1', the agent's port and its read community. The mapping
			// below attaches it to the router, so SNMP collection reaches the agent.
			long profile = insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES ('Snmp_lab', TRUE) RETURNING PROFILEID");
			sql("INSERT INTO NCMProfileProps (PROFILEID, PROPERTYNAME, PROPERTYVALUE) VALUES (?, 'SnmpVersion', '1'), (?, 'SnmpPort', ?), (?, 'ReadCommunity', 'lab-ro')",
					profile, profile, String.valueOf(agent.getPort()), profile);
			sql("INSERT INTO NCMDeviceToSNMPMapping (RESOURCEID, PROFILEID) VALUES (?, ?)", router, profile);

			HashMap devices = new HashMap();
			devices.put(router, "branch-rtr");
			// The device map goes from resource id to name. join waits at most two minutes and
			// does not fail by itself if the controller is still running.
			ScheduleController controller = new ScheduleController(devices, "admin");
			controller.start();
			controller.join(120000);

			// The backup produced exactly one version.
			assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM NCMVersion"));
			assertEquals(List.of("CISCO2901/K9 chassis|CISCO2901/K9|V05|FTX1111ABCD", "PVDM3-16|PVDM3-16|V01|FOC2222XYZ"),
					rows("SELECT NAME, PID, VID, SN FROM NCMCiscoInventory WHERE RESOURCEID = ? ORDER BY INVENTORY_ID", router));
			// The peer's received list is the failure message, showing which commands were sent.
			assertTrue(peers.get(router).received.toString(), peers.get(router).received.contains("show inventory"));
			assertEquals(List.of("FastEthernet0/0|100 Mbps|00:0c:29:00:00:01"),
					awaitRows("SELECT INTERFACENAME, IFINSPEED, IFMACADDR FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", router));
			assertEquals(List.of("1|default|active"), awaitRows("SELECT VLANINDEX, VLANNAME, VLANSTATUS FROM NCMVlanDetails WHERE RESOURCEID = ?", router));
		}
	}
}

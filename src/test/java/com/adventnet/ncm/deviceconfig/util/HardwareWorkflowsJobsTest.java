package com.adventnet.ncm.deviceconfig.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * SYS-09: after a backup of an SNMP-managed Cisco device, its hardware properties, interfaces and
 * VLANs are read from the device (an agent on 127.0.0.1).
 */
public class HardwareWorkflowsJobsTest extends SnmpDeviceTestBase {

	@Test
	public void hardwareInterfacesAndVlansAfterBackup() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"));
			agent.put("1.3.6.1.2.1.2.2.1.1.1", 1).put("1.3.6.1.2.1.2.2.1.2.1", "FastEthernet0/0").put("1.3.6.1.2.1.2.2.1.3.1", 6)
					.put("1.3.6.1.2.1.2.2.1.5.1", new Gauge32(100000000L)).put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString("00:0c:29:00:00:01", ':'))
					.put("1.3.6.1.2.1.2.2.1.7.1", 1).put("1.3.6.1.2.1.2.2.1.8.1", 1);
			agent.put("1.3.6.1.4.1.9.2.10.1.0", 33554432).put("1.3.6.1.4.1.9.3.6.6.0", 67108864).put("1.3.6.1.4.1.9.3.6.7.0", 245752)
					.put("1.3.6.1.4.1.9.3.6.9.0", 0x2102);
			agent.put("1.3.6.1.4.1.9.9.46.1.3.1.1.2.1.1", 1).put("1.3.6.1.4.1.9.9.46.1.3.1.1.4.1.1", "default");
			long router = device("branch-rtr", "127.0.0.1", "Cisco");
			mapProfile(router, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));
			long unanswered = device("no-profile-rtr", "127.0.0.1", "Cisco");

			HardwareWorkflowsExecutor.getInstance().executeWF(router, "CiscoRouter", "SNMP");
			HardwareWorkflowsExecutor.getInstance().executeWF(unanswered, "CiscoAccessServer", "SNMP");

			assertEquals(List.of(router + "|65536K|239K|32768K|0x2102"), rows("SELECT RESOURCEID, DRAMSIZE, NVRAMSIZE, FLASHSIZE, CONFIGREGISTER FROM CiscoRouter"));
			assertEquals(0, rows("SELECT 1 FROM CiscoAccessServer").size());
			assertEquals(List.of("FastEthernet0/0|100 Mbps|00:0c:29:00:00:01"),
					awaitRows("SELECT INTERFACENAME, IFINSPEED, IFMACADDR FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", router));
			assertEquals(List.of("1|default|active"), awaitRows("SELECT VLANINDEX, VLANNAME, VLANSTATUS FROM NCMVlanDetails WHERE RESOURCEID = ?", router));
		}
	}
}

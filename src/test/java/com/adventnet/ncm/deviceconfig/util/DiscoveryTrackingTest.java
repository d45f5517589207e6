/*
 * Tests a discovery task from start to finish and a refresh of one device's system values, both
 * against the local SNMP agent that agent() builds. Each test opens that agent in
 * try-with-resources, so it stops before the next test. The first test starts the task through
 * MessageBoard and waits on the task row. It then checks the per-address state rows, the progress
 * map, the log of the addition step and the device table. The second test reads the agent's values
 * back into NEDetails.
 */
package com.adventnet.ncm.deviceconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;
import com.adventnet.ncm.api.impl.NCMAddDiscoveredDevices;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.snmp4j.smi.OID;

/**
 * A discovery task over addresses, each probed over SNMP and handed to discovery (which
 * finds the template of its sysObjectID and adds the device up to the device licence), tracked until the task
 * is completed; and the sysLocation/sysDescr refresh of a discovered device.
 */
public class DiscoveryTrackingTest extends SnmpDeviceTestBase {

	/**
	 * The agent serves four values, and three of them are read back later. The description and
	 * location are asserted in NEDetails. The object id is the one that discoveryTaskOverAddresses
	 * maps to a template through NCMDeviceSysOID. The profile "lab" answers at the agent's own
	 * port with the agent's community, and both sets of discovery settings are updated before the
	 * agent is returned.
	 */
	private SnmpTestAgent agent() throws Exception {
		SnmpTestAgent agent = new SnmpTestAgent("lab-ro");
		agent.put("1.3.6.1.2.1.1.1.0", "Cisco IOS Software, C2960").put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.1208"))
				.put("1.3.6.1.2.1.1.5.0", "access-7").put("1.3.6.1.2.1.1.6.0", "Floor 3");
		snmpProfile("lab", agent.getPort(), "lab-ro", "1");
		DiscoveryUtil.getInstance().updateDiscoverySettings("$Snmp_lab");
		DiscoveryUtil.getInstance().updateDiscoverySnmpInteractionSettings("1000", "0");
		return agent;
	}

	@Test
	public void discoveryTaskOverAddresses() throws Exception {
		try (SnmpTestAgent agent = agent()) {
			// The template and its sysOID row let the agent's object id resolve to a template, so
			// address .1 gets as far as the addition step.
			long template = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('Cisco_IOS', 'Cisco IOS') RETURNING DEVICETEMPLATEID");
			sql("INSERT INTO NCMDeviceSysOID (SYSOID, MODEL, SERIES, DEVICETEMPLATEID) VALUES ('.1.3.6.1.4.1.9.1.1208', '2960', 'Catalyst', ?)", template);
			// A managed device already at .3 makes that address end as ALREADY_DISCOVERED, with no
			// ping status recorded.
			device("known", "127.0.0.3", null);

			// the addition (NCMAddDiscoveredDevices) tells its refusal in its log
			List<String> added = Collections.synchronizedList(new ArrayList<String>());
			Logger log = Logger.getLogger(NCMAddDiscoveredDevices.class.getName());
			Handler handler = new Handler() {
				public void publish(LogRecord record) {
					added.add(record.getMessage());
				}

				public void flush() {
				}

				public void close() {
				}
			};
			log.addHandler(handler);
			MessageBoard board = MessageBoard.getInstance();
			// The task row starts INPROGRESS, and its TASKID keys the in-memory SNMP properties
			// stored below.
			DataObject task = board.addDiscoveryTaskInfo("127.0.0.1 To 127.0.0.3", List.of("127.0.0.1", "127.0.0.2", "127.0.0.3"), "INPROGRESS");
			Long taskId = (Long) task.getFirstValue("NCMDiscoveryTask", "TASKID");
			// Two communities are offered, "public" and the agent's "lab-ro", with timeout 500 and
			// retries 0.
			HashMap snmp = new HashMap(Map.of("COMMUNITY", "public, lab-ro", "SNMP_VERSION", "v2c", "SNMP_PORT", String.valueOf(agent.getPort()),
					"TIMEOUT", "500", "RETRIES", "0"));
			board.setSnmpPropertiesInMemory(taskId, snmp);
			// handleStateInfo starts processing the task; the assertion below waits on the
			// database, not on this call.
			board.handleStateInfo(task);

			// awaitRows polls until the task row reaches COMPLETED. The handler is removed only
			// after that, so both addition messages are captured.
			assertEquals(List.of("COMPLETED"), awaitRows("SELECT TASKSTATUS FROM NCMDiscoveryTask WHERE TASKID = ? AND TASKSTATUS = 'COMPLETED'", taskId));
			log.removeHandler(handler);
			// Address .1 answered SNMP and reached the addition step, which logged its attempt and
			// then the licence refusal for one device.
			assertEquals(List.of("Adding resource to inventory:: 127.0.0.1", "Error while adding device to Inventory:: No licence to manage 1 more device(s)"), added);
			// Address .1 pinged and answered but was not added. Address .2 pinged but answered no
			// community. Address .3 was skipped before any ping.
			assertEquals(List.of("127.0.0.1|SUCCESS|FAILURE|DEVICE_ADDITION_FAILED", "127.0.0.2|SUCCESS|FAILURE|SNMP_NOT_ENABLED",
					"127.0.0.3|null|FAILURE|ALREADY_DISCOVERED"),
					rows("SELECT IPADDRESS, PINGSTATUS, DISCOVERYSTATUS, DESCRIPTION FROM NCMDiscoveryStateHolder ORDER BY IPADDRESS"));
			// All three addresses count as FAILURE in the task progress.
			assertEquals(Map.of("FAILURE", 3), board.getTaskProgress(String.valueOf(taskId)));
			// Rows whose names start with IF_ are left out; only the device inserted before the
			// task remains.
			assertEquals("nothing is added without a licence", List.of("known"), rows("SELECT RESOURCENAME FROM NCMDevices WHERE RESOURCENAME NOT LIKE 'IF_%'"));
			// Completion of the task clears the properties that setSnmpPropertiesInMemory stored.
			assertTrue(board.getSnmpPropertiesFromMemory().isEmpty());
		}
	}

	@Test
	public void locationAndDescriptionOfADiscoveredDevice() throws Exception {
		try (SnmpTestAgent agent = agent()) {
			long id = device("access-7", "127.0.0.1", null);
			sql("INSERT INTO NEDetails (RESOURCEID) VALUES (?)", id);
			// The call reads location and description from the agent for the address of access-7
			// and writes them to the NEDetails row inserted above.
			assertTrue(MessageBoard.getInstance().updateSysLocationAndDescription("127.0.0.1", "1"));
			assertEquals(List.of("Floor 3|Cisco IOS Software, C2960"), rows("SELECT SYSTEMLOCATION, SYSTEMDESCRIPTION FROM NEDetails WHERE RESOURCEID = ?", id));
			// An address with no device answers false.
			assertTrue("unknown address", !MessageBoard.getInstance().updateSysLocationAndDescription("127.0.0.9", "2"));
		}
	}
}

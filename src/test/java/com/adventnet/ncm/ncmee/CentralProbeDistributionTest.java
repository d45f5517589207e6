/*
 * Checks enterprise-edition traffic between probe and central by reading LocalChannel, which
 * records each delivery with its destination, transfer id and data. Setup turns on
 * NmsUtil.isNCMEE, sets this server's region to probe-east and clears LocalChannel; each test then
 * sets its own ncm.server.role. Teardown clears both properties and the flag so that later tests
 * run standalone. One test backs up a device under role 2 and inspects what reached CENTRAL. The
 * other, under role 1, distributes a schedule to each mapped probe and completes a synchronous
 * call through listeners on both ends.
 */
package com.adventnet.ncm.ncmee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.LocalChannel;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Central/probe distribution: what NCMEEDataCollector sends from a probe reaches central and what central
 * distributes reaches every probe, over the extranet stand-ins that hand it on within this machine.
 */
public class CentralProbeDistributionTest extends DeviceBackupTestBase {

	@Before
	public void enterpriseEdition() {
		NmsUtil.isNCMEE = true;
		System.setProperty("ncm.ee.region", "probe-east");
		// Resets LocalChannel before each test, because the assertions read everything that sent()
		// returns.
		LocalChannel.clear();
	}

	@After
	public void standalone() {
		NmsUtil.isNCMEE = false;
		// The role is set inside each test, so it is only cleared here.
		System.clearProperty("ncm.server.role");
		System.clearProperty("ncm.ee.region");
	}

	/**
	 * Returns the data maps sent to CENTRAL under the given transfer id, in send order.
	 */
	private static List<Map> toCentral(int transferId) {
		return LocalChannel.sent().stream().filter(d -> LocalChannel.CENTRAL.equals(d.destination) && d.transferId == transferId)
				.map(d -> (Map) d.data.getData()).collect(Collectors.toList());
	}

	@Test
	public void probeSendsNewVersionsToCentral() throws Exception {
		System.setProperty("ncm.server.role", "2");
		long id = sshDevice("probe-r1", "hostname probe-r1\ninterface Gi0/1\n description lan\nntp server 10.0.0.9\nend", null);
		HashMap backup = new HashMap();
		backup.put("OPERATIONTYPE", "Backup");
		backup.put("RESOURCEID", id);
		backup.put("USERNAME", "admin");
		assertEquals(-1, runConfigExecution(backup).get("ERRORCODE"));
		List<Map> sent = toCentral(2600);
		// Two messages are expected under transfer 2600, with OperationType 9 then 13. The second
		// carries the new version's bytes; the first carries just TRUE.
		assertEquals("[9, 13]", sent.stream().map(m -> m.get("OperationType")).collect(Collectors.toList()).toString());
		Map version = (Map) sent.get(1).get("AdditionalParameters");
		assertTrue(new String((byte[]) version.get("FILE_CONTENT"), StandardCharsets.UTF_8).contains("ntp server 10.0.0.9"));
		assertEquals(Boolean.TRUE, sent.get(0).get("AdditionalParameters"));
	}

	@Test
	public void centralDistributesToEachProbeAndAnswersSynchronousCalls() throws Exception {
		System.setProperty("ncm.server.role", "1");
		long east = sshDevice("east-1", "hostname east-1\n!\n!\n!\nend", null);
		long west = sshDevice("west-1", "hostname west-1\n!\n!\n!\nend", null);
		sql("INSERT INTO NCMDeviceToProbeMapping (RESOURCEID, PROBE) VALUES (?, 'probe-east'), (?, 'probe-west')", east, west);
		// NCMDeviceToProbeMapping decides which probe a device belongs to.
		assertEquals("probe-west", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(west)));
		NCMEEDataCollector.getInstance().distributeFirmwareVulnerablityScheduleTime("02:30", 150);
		// Transfer 2607 is expected once per mapped probe, in mapping order.
		assertEquals("[probe-east, probe-west]", LocalChannel.sent().stream().filter(d -> d.transferId == 2607).map(d -> d.destination)
				.collect(Collectors.toList()).toString());

		// central answers a probe's synchronous call by sending its SYNC_ID back; the probe's receiver takes it
		Consumer<LocalChannel.Delivery> central = d -> {
			Map m = (Map) d.data.getData();
			// Only OperationType 14 deliveries are answered; all others pass through.
			if (Integer.valueOf(14).equals(m.get("OperationType"))) {
				try {
					NCMEEDataCollector.getInstance().sendSyncIDBackToProbe((String) d.data.getRegionID(), (Long) ((Map) m.get("AdditionalParameters")).get("SYNC_ID"));
				} catch (Exception e) {
					// Wraps the checked exception so that it can leave the Consumer.
					throw new IllegalStateException(e);
				}
			}
		};
		// On the probe side, the returned SYNC_ID arrives under DataObject and is handed to
		// NCMEEUtil.
		Consumer<LocalChannel.Delivery> probe = d -> NCMEEUtil.syncIDReceived((Long) ((Map) d.data.getData()).get("DataObject"));
		// Both listeners are removed in finally so that they cannot fire in later tests.
		LocalChannel.addListener(LocalChannel.CENTRAL, central);
		LocalChannel.addListener("probe-east", probe);
		try {
			WritableDataObject dobj = new WritableDataObject();
			Row row = new Row("NCMDeviceToProbeMapping");
			row.set("RESOURCEID", east);
			row.set("PROBE", "probe-east");
			dobj.addRow(row);
			long start = System.currentTimeMillis();
			NCMEEDataCollector.getInstance().sendDataToCentralSynchronously(dobj, true);
			// The synchronous send is expected to return within five seconds once the reply
			// reaches the probe listener.
			assertTrue(System.currentTimeMillis() - start < 5000);
			LocalChannel.Delivery answer = LocalChannel.sent().stream().filter(d -> "probe-east".equals(d.destination)
					&& Integer.valueOf(14).equals(((Map) d.data.getData()).get("OperationType"))).findFirst().get();
			// After the reply is received, that SYNC_ID must no longer be pending in NCMEEUtil.
			assertFalse(NCMEEUtil.syncIDExists((Long) ((Map) answer.data.getData()).get("DataObject")));
			// Data sent to CENTRAL is tagged with this server's region, probe-east.
			assertEquals("probe-east", LocalChannel.sent().stream().filter(d -> LocalChannel.CENTRAL.equals(d.destination) && d.transferId == 2600)
					.findFirst().get().data.getRegionID());
		} finally {
			LocalChannel.removeListener(LocalChannel.CENTRAL, central);
			LocalChannel.removeListener("probe-east", probe);
		}
	}
}

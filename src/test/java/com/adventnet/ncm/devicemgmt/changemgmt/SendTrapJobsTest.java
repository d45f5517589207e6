package com.adventnet.ncm.devicemgmt.changemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/** SYS-33: SNMPv2c traps for a configuration change and for a failed operation, to a receiver on 127.0.0.1. */
public class SendTrapJobsTest extends SnmpDeviceTestBase {

	private static Map<String, String> varbinds(CommandResponderEvent<?> trap) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (VariableBinding vb : trap.getPDU().getVariableBindings()) {
			values.merge(vb.getOid().toString(), vb.getVariable().toString(), (a, b) -> a + "," + b);
		}
		return values;
	}

	@Test
	public void configChangeAndFailureTraps() throws Exception {
		long file = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('RUNNING') RETURNING FILE_ID");
		long v1 = insert("INSERT INTO NCMVersion (VERSION_NO) VALUES (1) RETURNING VERSION_ID");
		long v2 = insert("INSERT INTO NCMVersion (VERSION_NO) VALUES (2) RETURNING VERSION_ID");
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?), (?, ?)", file, v1, file, v2);
		try (SnmpTestAgent receiver = new SnmpTestAgent("traps")) {
			SendTrapUtil.getInstance().sendConfigChangeTrap("127.0.0.1", receiver.getPort(), "traps", "core-sw", "10.1.1.1", "Running", "admin",
					"Unauthorized", v2, file);
			CommandResponderEvent<?> change = receiver.traps.poll(10, TimeUnit.SECONDS);
			assertNotNull("no trap came", change);
			assertEquals(PDU.TRAP, change.getPDU().getType());
			Map<String, String> values = varbinds(change);
			assertEquals("1.3.6.1.4.1.2162.100.4.1.2.1", values.get("1.3.6.1.6.3.1.1.4.1.0"));
			assertEquals("core-sw", values.get("1.3.6.1.4.1.2162.100.4.1.1.1"));
			assertEquals("10.1.1.1", values.get("1.3.6.1.4.1.2162.100.4.1.1.2"));
			assertEquals("Running", values.get("1.3.6.1.4.1.2162.100.4.1.1.3"));
			assertEquals("admin", values.get("1.3.6.1.4.1.2162.100.4.1.1.4"));
			assertEquals(v2 + ",Unauthorized", values.get("1.3.6.1.4.1.2162.100.4.1.1.5"));
			assertEquals(String.valueOf(v1), values.get("1.3.6.1.4.1.2162.100.4.1.1.6"));

			SendTrapUtil.getInstance().sendTrap("127.0.0.1", receiver.getPort(), "traps", "edge-rtr", "10.1.1.2", null, null, null, null, null,
					77L, "Backup", "Login failed");
			Map<String, String> failure = varbinds(receiver.traps.poll(10, TimeUnit.SECONDS));
			assertEquals("1.3.6.1.4.1.2162.100.4.1.2.2", failure.get("1.3.6.1.6.3.1.1.4.1.0"));
			assertEquals("edge-rtr", failure.get("1.3.6.1.4.1.2162.100.4.1.3.1"));
			assertEquals("Backup", failure.get("1.3.6.1.4.1.2162.100.4.1.3.3"));
			assertEquals("Login failed", failure.get("1.3.6.1.4.1.2162.100.4.1.3.4"));
			assertEquals("77", failure.get("1.3.6.1.4.1.2162.100.4.1.3.5"));

			// the first version of a file has no previous one: the change trap is not sent
			try {
				SendTrapUtil.getInstance().sendConfigChangeTrap("127.0.0.1", receiver.getPort(), "traps", "core-sw", "10.1.1.1", "Running", "admin", null, v1, file);
			} catch (NullPointerException expected) {
			}
			assertNull(receiver.traps.poll(1, TimeUnit.SECONDS));
		}
	}
}

/*
 * Sends an operation-failure trap through SendTrapUtil to a local SNMP agent that collects traps.
 * It then reads the trap's variable bindings back by OID and checks the values they carry.
 */
package com.adventnet.ncm.devicemgmt.changemgmt;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.smi.VariableBinding;

/**
 * The SNMPv2c trap for a failed operation, to a receiver on 127.0.0.1 (the trap of a configuration change is sent by the
 * change-management rules, see VersionCheckInTest).
 */
public class SendTrapTest extends SnmpDeviceTestBase {

	/**
	 * Maps each binding's OID to its value as text. merge joins repeated OIDs with commas so that
	 * a duplicate binding is not lost, and LinkedHashMap keeps the PDU order.
	 */
	private static Map<String, String> varbinds(CommandResponderEvent<?> trap) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (VariableBinding vb : trap.getPDU().getVariableBindings()) {
			values.merge(vb.getOid().toString(), vb.getVariable().toString(), (a, b) -> a + "," + b);
		}
		return values;
	}

	@Test
	public void operationFailureTrap() throws Exception {
		try (SnmpTestAgent receiver = new SnmpTestAgent("traps")) {
			// 77L is expected back as the text "77" under the last binding checked below.
			SendTrapUtil.getInstance().sendTrap("127.0.0.1", receiver.getPort(), "traps", "edge-rtr", "10.1.1.2", null, null, null, null, null,
					77L, "Backup", "Login failed");
			// If no trap arrives within ten seconds, poll returns null and the test fails inside
			// varbinds.
			Map<String, String> failure = varbinds(receiver.traps.poll(10, TimeUnit.SECONDS));
			// The standard snmpTrapOID.0 binding names which trap was sent.
			assertEquals("1.3.6.1.4.1.2162.100.4.1.2.2", failure.get("1.3.6.1.6.3.1.1.4.1.0"));
			assertEquals("edge-rtr", failure.get("1.3.6.1.4.1.2162.100.4.1.3.1"));
			assertEquals("Backup", failure.get("1.3.6.1.4.1.2162.100.4.1.3.3"));
			assertEquals("Login failed", failure.get("1.3.6.1.4.1.2162.100.4.1.3.4"));
			assertEquals("77", failure.get("1.3.6.1.4.1.2162.100.4.1.3.5"));
		}
	}
}

package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;

/**
 * The syslog and flow-export configlets of a device type rendered for this server, run on a device over SSH
 * (a peer on 127.0.0.1), and the device's CLI login tested.
 */
public class FlowExportTest extends CLIDeviceTestBase {

	/**
	 * A new peer is made before each test and closed after it.
	 */
	private CLIDevicePeer peer;

	@Before
	public void configlets() throws Exception {
		// Rendered configlets use this address as the server IP. Both properties are cleared in
		// clear so that other tests do not inherit them.
		System.setProperty("ncm.server.ipaddress", "192.0.2.20");
		// Of the two listener ports, only the first, 9996, appears in the rendered flow-export
		// line.
		System.setProperty("NETFLOW_LISTENER_PORT", "9996,9995");
		long asa = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('Cisco_ASA', 'Cisco ASA') RETURNING DEVICETEMPLATEID");
		// The contents are stored as bytes holding command elements with a prompt. The rendered
		// output keeps only the command text, one per line.
		long syslog = insert("INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, DESCRIPTION, TEMPLATE_CONTENTS) VALUES ('ASA syslog', 'Syslog', 'to FWA', ?)"
				+ " RETURNING TEMPLATE_ID", ("<command prompt='#'>logging host inside $SERVER_IP 17/$FWA_SYSLOG_PORT</command>\n"
						+ "<command prompt='#'>logging permit-hostdown</command>").getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMDeviceSyslogTemplate (TEMPLATE_ID, DEVICETEMPLATEID) VALUES (?, ?)", syslog, asa);
		long ios = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('Cisco_IOS', 'Cisco IOS') RETURNING DEVICETEMPLATEID");
		// The template repeats its interface block for each interface name and adds the source
		// line only when a loopback name is set.
		long flow = insert("INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_TYPE, TEMPLATE_CONTENTS) VALUES ('IOS netflow', 'NetFlow', ?) RETURNING TEMPLATE_ID",
				("#foreach($IF in $IF_NAMES)\ninterface $IF\n ip flow ingress\n#end\n#if($LOOPBACK_IFNAME)\nip flow-export source $LOOPBACK_IFNAME\n#end\n"
						+ "ip flow-export destination $NETFLOW_IP $NETFLOW_PORT").getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMDeviceCustomTemplate (TEMPLATE_ID, DEVICETEMPLATEID) VALUES (?, ?)", flow, ios);
		// The commands the peer answers, each with an empty reply. They are the three lines the
		// run test sends.
		Map<String, String> answers = new HashMap<String, String>();
		answers.put("configure terminal", "");
		answers.put("ip flow-export destination 192.0.2.20 9996", "");
		answers.put("end", "");
		peer = new CLIDevicePeer("netadmin", "s3cret", "router#", answers);
	}

	@After
	public void clear() throws Exception {
		System.clearProperty("ncm.server.ipaddress");
		System.clearProperty("NETFLOW_LISTENER_PORT");
		peer.close();
	}

	@Test
	public void firewallSyslogConfigletIsRenderedForThisServer() throws Exception {
		JSONObject result = get("ncmsettings/getFWADeviceAndConfiglet", "deviceType", "Cisco_ASA", "firewallIP", "10.1.1.1");
		JSONArray types = result.getJSONArray("devTypeList");
		assertEquals("Cisco ASA", types.getJSONObject(0).getString("dispName"));
		// After the stored device type, the list also carries an Others entry.
		assertEquals("Others", types.getJSONObject(1).getString("id"));
		JSONObject configlet = result.getJSONArray("configlets").getJSONObject(0);
		assertEquals("ASA syslog", configlet.getString("TemplateName"));
		// The syslog port renders as 1514, although nothing in this setup sets it.
		assertEquals("logging host inside 192.0.2.20 17/1514\nlogging permit-hostdown", configlet.getString("TemplateContents"));
	}

	@Test
	public void flowExportConfigletRepeatsForEachInterface() throws Exception {
		JSONObject result = get("ncmsettings/getNFADeviceAndConfiglet", "deviceType", "Cisco_IOS", "interfaceNames", "Gi0/1,Gi0/2",
				"loopBackInterface", "Loopback0");
		assertEquals("Cisco_IOS", result.getString("seldevType"));
		// Gi0/1,Gi0/2 splits into two interface blocks, Loopback0 turns on the source line, and
		// the destination uses the server IP with the first port.
		assertEquals("interface Gi0/1\n ip flow ingress\ninterface Gi0/2\n ip flow ingress\nip flow-export source Loopback0\n"
				+ "ip flow-export destination 192.0.2.20 9996", result.getJSONArray("configlets").getJSONObject(0).getString("TemplateContents"));

		// call is used with the Operator's own key, so the raw response is parsed for its message.
		addUser("viewer", "viewerkey", "Operator");
		assertEquals("Only administrators can configure flow export and syslog forwarding on devices.", new JSONObject(call("GET", "ncmsettings/getNFADeviceAndConfiglet", "viewerkey", "deviceType", "Cisco_IOS"))
				.getString("statusMsg"));
	}

	@Test
	public void configletRunsOnTheDeviceAndItsLoginIsChecked() throws Exception {
		// Connects to the peer's own port. CommandToExecute is a JSON array string whose commands
		// run in order.
		JSONObject result = post("ncmsettings/directFlowExport", "HostName", "127.0.0.1", "port", String.valueOf(peer.getPort()), "Type", "SSH",
				"UserName", "netadmin", "Password", "s3cret", "Prompt", "#",
				"CommandToExecute", "[\"configure terminal\",\"ip flow-export destination 192.0.2.20 9996\",\"end\"]");
		assertTrue(result.toString(), result.getBoolean("isSuccess"));
		// peer.received records each command as it arrives, so this checks the exact order and
		// that nothing else was sent.
		assertEquals(Arrays.asList("configure terminal", "ip flow-export destination 192.0.2.20 9996", "end"), peer.received);
		// The result holds one entry per command.
		assertEquals(3, result.getJSONArray("result").length());

		// With isCheck true the call only attempts the login, and the wrong password makes it
		// fail.
		result = post("ncmsettings/directSendSyslogs", "HostName", "127.0.0.1", "port", String.valueOf(peer.getPort()), "Type", "SSH",
				"UserName", "netadmin", "Password", "wrong", "Prompt", "#", "isCheck", "true");
		assertFalse(result.getBoolean("isSuccess"));

		result = get("ncmsettings/checkCLIConnectionForNFA", "hostname", "127.0.0.1", "port", String.valueOf(peer.getPort()), "protocol", "SSH");
		assertEquals("SSH", result.getString("protocol"));
		// A second peer, built with the trailing true flag, listens on its own port, and the
		// answer echoes that port back.
		try (CLIDevicePeer telnet = new CLIDevicePeer("u", "p", "sw>", new HashMap<String, String>(), true)) {
			result = get("ncmsettings/checkCLIConnectionForNFA", "hostname", "127.0.0.1", "port", String.valueOf(telnet.getPort()), "protocol", "TELNET");
			assertEquals(String.valueOf(telnet.getPort()), result.getString("port"));
		}
	}

	@Test
	public void deviceTypeIsDetectedOverSnmpWithTheCredential() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("public")) {
			agent.put("1.3.6.1.2.1.1.1.0", "Cisco IOS Software").put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.9.1.576"))
					.put("1.3.6.1.2.1.4.20.1.1.127.0.0.1", new IpAddress("127.0.0.1")).put("1.3.6.1.2.1.4.20.1.2.127.0.0.1", 5)
					.put("1.3.6.1.2.1.2.2.1.1.1", 1).put("1.3.6.1.2.1.2.2.1.1.5", 5)
					.put("1.3.6.1.2.1.2.2.1.2.1", "GigabitEthernet0/0").put("1.3.6.1.2.1.2.2.1.2.5", "Loopback0");
			sql("INSERT INTO CredentialManager (CREDENTIALNAME, CREDENTIALTYPE) VALUES ('lab', 'V1')");
			// The credential uses the agent's port, a two-second timeout and no retries.
			sql("INSERT INTO SnmpCredentialDetails (CREDENTIALNAME, READCOMMUNITY, PORT, TIMEOUT, RETRIES) VALUES ('lab', 'public', ?, 2, 0)", agent.getPort());
			// Maps the agent's object id, written with a leading dot, to the Cisco_IOS template,
			// and that mapping is what detection matches.
			sql("INSERT INTO NCMDeviceSysOID (SYSOID, MODEL, SERIES, DEVICETEMPLATEID) SELECT '.1.3.6.1.4.1.9.1.576', '2811', '2800', DEVICETEMPLATEID"
					+ " FROM NCMDeviceTemplate WHERE TEMPLATENAME = 'Cisco_IOS'");
			JSONObject result = get("ncmsettings/getNFADeviceAndConfiglet", "credentialName", "lab", "hostname", "127.0.0.1", "interfaceNames", "Gi0/0");
			assertEquals("Cisco_IOS", result.getString("seldevType"));
			// Loopback0 is chosen because the queried address belongs to interface index 5.
			assertEquals("Loopback0", result.getString("selectedInterface"));
			assertTrue(result.getJSONArray("configlets").getJSONObject(0).getString("TemplateContents").contains("ip flow-export source Loopback0"));

			sql("DELETE FROM NCMDeviceSysOID");
			// Once the mapping is deleted, the same query answers deviceAvailable false.
			assertFalse(get("ncmsettings/getNFADeviceAndConfiglet", "credentialName", "lab", "hostname", "127.0.0.1").getBoolean("deviceAvailable"));
		}
	}
}

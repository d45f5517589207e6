/*
 * Tests the device REST connectors end to end, each against one or more FakeRestDevice servers
 * whose handlers are registered per HTTP method and path. A device row is stored whose template
 * maps to a REST template naming the connector class. The test then runs a backup, an upload, an
 * interface update over the ncmsettings endpoints, a generic execAPIURL call or a configlet
 * data-source call. It checks both the returned response and the requests the fake recorded, found
 * with last(method, path) or the requests list. The database rows written through insert and sql
 * are the only state shared between the device helper and the calls under test.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.adventnet.ncm.SnmpDeviceTestBase.rows;

import com.adventnet.ncm.ApiTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Device REST connectors (also for interface discovery over REST and REST configlet calls), chosen by the REST template
 * of the device's template, against a fake device on 127.0.0.1.
 */
public class DeviceRESTConnectorTest extends ApiTestBase {

	/** A device whose template is mapped to a REST template with the connector; credentials as name, value pairs. */
	long device(String connector, String... credentials) throws Exception {
		// The template is created first because both the REST mapping and NCMResourcesInfo need
		// its returned id; a null connector gives it the name "tpl-null".
		long template = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES (?) RETURNING DEVICETEMPLATEID", "tpl-" + connector);
		// A null connector skips the REST template and its mapping, leaving a device with no
		// connector, which failuresComeBackAsUnsuccessfulResponses relies on.
		if (connector != null) {
			// CONNECTOR stores the fully qualified class name in this package, so
			// "AristaRESTAPIConnector" is stored as
			// com.adventnet.ncm.devicemgmt.api.AristaRESTAPIConnector.
			long rest = insert("INSERT INTO DeviceRESTTemplate (NAME, CONNECTOR) VALUES (?, ?) RETURNING TEMPLATEID", connector,
					"com.adventnet.ncm.devicemgmt.api." + connector);
			sql("INSERT INTO DTRESTTemplateMapping (TEMPLATEID, DEVICETEMPLATEID) VALUES (?, ?)", rest, template);
		}
		long resourceId = insert("INSERT INTO NCMDevices (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", "dev-" + connector);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", resourceId, template);
		// Credentials are read as name, value pairs; the i + 1 bound drops a trailing unpaired
		// element, so six arguments give three rows and seven would still give three.
		for (int i = 0; i + 1 < credentials.length; i += 2) {
			sql("INSERT INTO NCMDeviceRESTCredentials (RESOURCEID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)", resourceId, credentials[i], credentials[i + 1]);
		}
		// The returned RESOURCEID is the id every backup, upload and execAPIURL call below is
		// given.
		return resourceId;
	}

	@Test
	public void fortiOSBackupInterfacesAndUpload() throws Exception {
		try (FakeRestDevice fgt = new FakeRestDevice(true)) {
			// The login handler sends two cookies: ccsrftoken_443 with a junk value and ccsrftoken
			// with the quoted value "csrf1". The backup handler accepts only the bare csrf1, so
			// the backup succeeds only if the connector picks the exact cookie name and strips the
			// quotes.
			fgt.on("POST", "/logincheck", r -> "admin".equals(r.param("username")) && "pw1".equals(r.param("secretkey"))
					? new FakeRestDevice.Reply("1").header("Set-Cookie", "ccsrftoken_443=junk; Path=/").header("Set-Cookie", "ccsrftoken=\"csrf1\"; Path=/")
					: new FakeRestDevice.Reply("0"));
			// Besides the CSRF header the backup must carry scope=global; any other request gets a
			// 401.
			fgt.on("GET", "/api/v2/monitor/system/config/backup", r -> "csrf1".equals(r.headers.get("x-csrftoken")) && "global".equals(r.param("scope"))
					? new FakeRestDevice.Reply("#config-version=FGT60E\nconfig system global\n    set hostname \"fw1\"\nend\n")
					: new FakeRestDevice.Reply(401, "denied"));
			// port2 has an empty description and an all-zero address and mask, which the interface
			// assertion below uses to check how empty and zero values are stored.
			fgt.on("GET", "/api/v2/cmdb/system/interface", r -> new FakeRestDevice.Reply(new JSONObject().put("results", new JSONArray()
					.put(new JSONObject().put("name", "port1").put("description", "WAN").put("ip", "10.0.0.1 255.255.255.0").put("devindex", 3)
							.put("type", "physical").put("status", "up").put("macaddr", "00:09:0f:aa:00:01"))
					.put(new JSONObject().put("name", "port2").put("description", "").put("ip", "0.0.0.0 0.0.0.0").put("devindex", 4)
							.put("type", "physical").put("status", "down").put("macaddr", "00:09:0f:aa:00:02"))).toString()));
			// The restore handler accepts any body; what was sent is checked afterwards from the
			// recorded request.
			fgt.on("POST", "/api/v2/monitor/system/config/restore", r -> new FakeRestDevice.Reply("{\"results\":{\"config_restored\":true}}"));
			fgt.on("POST", "/logout", r -> new FakeRestDevice.Reply(""));
			long id = device("FortiOSRESTAPIConnector", "RemoteHost", fgt.remoteHost(), "username", "admin", "password", "pw1");

			NCMBackupRestApiResponse backup = (NCMBackupRestApiResponse) new NCMBackupRestApi(id, "Running").execute();
			assertTrue(backup.isSuccess());
			assertTrue(backup.getFileContent(), backup.getFileContent().contains("set hostname \"fw1\""));
			// The credentials name no VDOM, yet the backup request is expected to carry vdom=root.
			assertEquals("root", fgt.last("GET", "/api/v2/monitor/system/config/backup").param("vdom"));

			// Interface discovery over REST is triggered through the web endpoint, not by calling
			// the connector directly.
			JSONObject answer = get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id));
			assertEquals(answer.toString(), true, answer.getBoolean("isSuccess"));
			assertEquals(List.of("port1|WAN|10.0.0.1|255.255.255.0|3|up|00:09:0f:aa:00:01", "port2|null|0.0.0.0|0.0.0.0|4|down|00:09:0f:aa:00:02"),
					rows("SELECT INTERFACENAME, DESCRIPTION, IPADDRESS, IFNETMASK, IFINDEX, IFADMINSTATUS, IFMACADDR FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY INTERFACENAME", id));
			// A successful discovery records SUCCESS in the interface time table.
			assertEquals(List.of("SUCCESS"), rows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));

			NCMRestApiResponse upload = new NCMUploadRestApi(id, "Running", "config system global\nend\n").execute();
			assertTrue(upload.getMessage(), upload.isSuccess());
			JSONObject restore = new JSONObject(fgt.last("POST", "/api/v2/monitor/system/config/restore").body);
			// The restore body carries the configuration Base64-encoded in file_content; decoding
			// it as UTF-8 must give back the uploaded text exactly.
			assertEquals("config system global\nend\n", new String(Base64.getDecoder().decode(restore.getString("file_content")), StandardCharsets.UTF_8));
			// Logout is requested after the operations; only its presence is checked.
			assertNotNull("each operation logs out", fgt.last("POST", "/logout"));
		}
	}

	@Test
	public void aristaBackupRunningAndStartupAndInterfaces() throws Exception {
		try (FakeRestDevice eos = new FakeRestDevice(true)) {
			// The Arista login reads the password from the JSON body and answers with the cookie
			// Session=s-42.
			eos.on("POST", "/login", r -> new JSONObject(r.body).getString("password").equals("pw2")
					? new FakeRestDevice.Reply("{\"Login\": true}").header("Set-Cookie", "Session=s-42; Path=/")
					: new FakeRestDevice.Reply(401, "{}"));
			// Command calls must carry a header named session holding s-42, the value taken from
			// the login cookie; otherwise they get 401.
			eos.on("POST", "/command-api", r -> {
				if (!"s-42".equals(r.headers.get("session"))) {
					return new FakeRestDevice.Reply(401, "{}");
				}
				JSONArray cmds = new JSONObject(r.body).getJSONObject("params").getJSONArray("cmds");
				// Only the last command in cmds chooses the answer, so any commands the connector
				// sends before it do not matter.
				String last = cmds.get(cmds.length() - 1).toString();
				if (last.equals("show interfaces")) {
					JSONObject eth1 = new JSONObject().put("name", "Ethernet1").put("description", "uplink").put("hardware", "ethernet")
							.put("interfaceStatus", "connected").put("physicalAddress", "00:1c:73:00:00:01")
							.put("interfaceAddress", new JSONArray().put(new JSONObject().put("primaryIp", new JSONObject().put("address", "10.1.1.1"))));
					// Management1 has no description and no interfaceAddress, so both are expected
					// to be stored as null.
					JSONObject ma1 = new JSONObject().put("name", "Management1").put("hardware", "ethernet").put("interfaceStatus", "notconnect");
					return new FakeRestDevice.Reply(new JSONObject().put("result", new JSONArray()
							.put(new JSONObject().put("interfaces", new JSONObject().put("Ethernet1", eth1).put("Management1", ma1)))).toString());
				}
				String config = last.equals("show startup-config") ? "! startup\nhostname sw-start\n" : "! running\nhostname sw-run\n";
				// The result array holds an empty object before the one with output, so the
				// connector must take the output of the last result, not the first.
				return new FakeRestDevice.Reply(new JSONObject().put("result", new JSONArray().put(new JSONObject()).put(new JSONObject().put("output", config))).toString());
			});
			eos.on("POST", "/logout", r -> new FakeRestDevice.Reply(""));
			long id = device("AristaRESTAPIConnector", "RemoteHost", eos.remoteHost(), "username", "admin", "password", "pw2");

			// Running and Startup backups differ only in the last command sent, which the handler
			// maps to different texts.
			assertEquals("! running\nhostname sw-run\n", ((NCMBackupRestApiResponse) new NCMBackupRestApi(id, "Running").execute()).getFileContent());
			assertEquals("! startup\nhostname sw-start\n", ((NCMBackupRestApiResponse) new NCMBackupRestApi(id, "Startup").execute()).getFileContent());

			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			assertEquals(List.of("Ethernet1|uplink|10.1.1.1|ethernet|connected", "Management1|null|null|ethernet|notconnect"),
					rows("SELECT INTERFACENAME, DESCRIPTION, IPADDRESS, IFTYPE, IFADMINSTATUS FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY INTERFACENAME", id));
			// Only interface discovery has run, so the interface time is set while the VLAN time
			// stays "NA".
			JSONObject times = get("ncmsettings/getIntfVlanLastChangeDetails", "resourceId", String.valueOf(id));
			assertFalse(times.toString(), "NA".equals(times.getString("intfLastUpdate")));
			assertEquals("NA", times.getString("vlanLastUpdate"));

			// Arista has no REST upload, so the upload must fail with this fixed message rather
			// than send anything.
			NCMRestApiResponse upload = new NCMUploadRestApi(id, "Running", "hostname x\n").execute();
			assertFalse(upload.isSuccess());
			assertEquals("Configuration upload via REST is not supported with this device type", upload.getMessage());
		}
	}

	@Test
	public void otherConnectorsByTheirGenericCalls() throws Exception {
		// A single util instance serves all the generic calls in this test.
		DeviceRESTAPIConnectorUtil util = DeviceRESTAPIConnectorUtil.getInstance();
		try (FakeRestDevice pan = new FakeRestDevice(true); FakeRestDevice pf = new FakeRestDevice(true);
				FakeRestDevice aruba = new FakeRestDevice(true); FakeRestDevice fml = new FakeRestDevice(true)) {
			// Palo Alto: key from keygen, backup by an op command, generic calls with the key and location
			pan.on("GET", "/api/", r -> "keygen".equals(r.param("type")) ? new FakeRestDevice.Reply("<response status=\"success\"><result><key>K1</key></result></response>")
					: "K1".equals(r.param("key")) && "<show><config><running></running></config></show>".equals(r.param("cmd"))
							? new FakeRestDevice.Reply("<response status=\"success\"><result><config><devices><entry name=\"fw\"/></devices></config></result></response>")
							: new FakeRestDevice.Reply(403, "<response status=\"error\"/>"));
			// The generic call's path is expected under /restapi/ plus the version credential,
			// with key K1 from keygen and location=vsys; any other request gets "{}".
			pan.on("GET", "/restapi/v10.1/Objects/Addresses", r -> new FakeRestDevice.Reply("K1".equals(r.param("key")) && "vsys".equals(r.param("location"))
					? "{\"@status\":\"success\",\"result\":{\"entry\":[{\"@name\":\"web\",\"ip-netmask\":\"10.2.0.5\"}]}}" : "{}"));
			// The password contains a space, and the keygen request must still receive it
			// unchanged.
			long panId = device("PaloAltoRestAPIConnector", "RemoteHost", pan.remoteHost(), "protocol", "https", "user", "admin", "password", "p w", "version", "v10.1");
			String config = ((NCMBackupRestApiResponse) new NCMBackupRestApi(panId, "Running").execute()).getFileContent();
			assertTrue(config, config.contains("<entry name=\"fw\"/>"));
			// requests.get(0) is the first request the fake saw, the keygen call, which must carry
			// user and password as parameters.
			assertEquals("admin", pan.requests.get(0).param("user"));
			assertEquals("p w", pan.requests.get(0).param("password"));
			// The last argument selects the HTTP method: the handlers these tests register pair 1
			// with GET, 2 with POST and 3 with PUT.
			NCMRestApiResponseObject addresses = util.execAPIURL(panId, "/Objects/Addresses", null, 1);
			assertTrue(addresses.isSuccess());
			// getResponse is expected to be the entry array alone, not the whole Palo Alto answer.
			assertEquals("web", new JSONArray(addresses.getResponse()).getJSONObject(0).getString("@name"));

			// pfSense: API token in the Authorization header, the answer's data part
			pf.on("GET", "/api/v1/firewall/alias", r -> "client1 token1".equals(r.headers.get("authorization"))
					? new FakeRestDevice.Reply("{\"status\":\"ok\",\"code\":200,\"data\":[{\"name\":\"lan_hosts\"}]}") : new FakeRestDevice.Reply(401, "{}"));
			// With authtype API, the Authorization header must be the client id and token joined
			// by a space, "client1 token1", and the relative path "firewall/alias" goes under
			// /api/v1/.
			long pfId = device("PFSenseRESTAPIConnector", "RemoteHost", pf.remoteHost(), "protocol", "https", "authtype", "API", "api_client_id", "client1", "api_token", "token1");
			NCMRestApiResponseObject alias = util.execAPIURL(pfId, "firewall/alias", null, 1);
			// Only the data array of the pfSense answer comes back as the response.
			assertEquals("lan_hosts", new JSONArray(alias.getResponse()).getJSONObject(0).getString("name"));

			// HPE Aruba: login session cookie, "true"/"false" texts sent as booleans, logout by DELETE
			aruba.on("POST", "/rest/v1/login-sessions", r -> new FakeRestDevice.Reply(201, "{\"uri\":\"/login-sessions\",\"cookie\":\"sessionId=ab12\"}"));
			// The PUT handler echoes the body, so the response shows exactly what the connector
			// sent.
			aruba.on("PUT", "/rest/v1/system", r -> "sessionId=ab12".equals(r.headers.get("cookie")) ? new FakeRestDevice.Reply(r.body) : new FakeRestDevice.Reply(401, "{}"));
			aruba.on("DELETE", "/rest/v1/login-sessions", r -> new FakeRestDevice.Reply(204, ""));
			long arubaId = device("HPEArubaRESTAPIConnector", "RemoteHost", aruba.remoteHost(), "protocol", "https", "username", "manager", "password", "pw");
			// The longer execAPIURL form takes the body as its fourth argument; "TRUE" is given in
			// upper case.
			NCMRestApiResponseObject system = util.execAPIURL(arubaId, "/rest/v1/system", null, "{\"name\":\"sw2\",\"is_enabled\":\"TRUE\"}", null, null, 3);
			assertTrue(system.getStatusMsg(), system.isSuccess());
			// The echoed is_enabled must be the JSON boolean true, so the text "TRUE" was
			// converted regardless of case.
			assertEquals(true, new JSONObject(system.getResponse()).get("is_enabled"));
			// The Aruba session is expected to be ended with a DELETE on login-sessions.
			assertNotNull(aruba.last("DELETE", "/rest/v1/login-sessions"));

			// FortiMail: its own HTTP client with the JVM's trust, which now includes the device's certificate
			fml.on("POST", "/api/v1/AdminLogin", r -> new FakeRestDevice.Reply("{}").header("Set-Cookie", "APSCOOKIE_1=\"Era%3D0\"; Path=/"));
			// The status call must carry a header looked up as apscookie_1 (these handlers look
			// header names up in lower case), set from the APSCOOKIE_1 login cookie.
			fml.on("GET", "/api/v1/SysStatusSysinfo", r -> new FakeRestDevice.Reply(r.headers.containsKey("apscookie_1") ? "{\"hostname\":\"mail1\"}" : "{}"));
			long fmlId = device("FortiMailRESTAPIConnector", "RemoteHost", fml.remoteHost(), "protocol", "https", "username", "admin", "password", "pw");
			NCMRestApiResponseObject status = util.execAPIURL(fmlId, "/api/v1/SysStatusSysinfo", null, 1);
			assertEquals("{\"hostname\":\"mail1\"}", status.getResponse());
			// upload: a token, the file itself, then the restore of the uploaded file
			fml.on("POST", "/api/v1/CentralRestoreConfig", r -> new FakeRestDevice.Reply("{\"token\":\"t1\"}"));
			// The upload step answers with file id f1 only when the body holds the configuration
			// text.
			fml.on("POST", "/api/v1/uploadfile", r -> new FakeRestDevice.Reply(r.body.contains("config system global") ? "{\"id\":\"f1\"}" : "{}"));
			// The final restore is accepted only when it names the uploaded file id f1 as
			// filename.
			fml.on("PUT", "/api/v1/CentralRestoreConfig", r -> new FakeRestDevice.Reply("f1".equals(r.param("filename")) ? "{}" : "no file"));
			NCMRestApiResponse upload = new NCMUploadRestApi(fmlId, "Running", "config system global\nend\n").execute();
			assertTrue(upload.getMessage(), upload.isSuccess());
			// The token from the restore POST must be passed on to the file upload as a parameter.
			assertEquals("t1", fml.last("POST", "/api/v1/uploadfile").param("token"));
			assertNotNull(fml.last("PUT", "/api/v1/CentralRestoreConfig"));
			// The FortiMail upload leaves files named tempFile_<resource id>_ in the working
			// directory; they are removed here.
			for (File written : new File(".").listFiles((dir, name) -> name.startsWith("tempFile_" + fmlId + "_"))) {
				written.delete();
			}
		}
		// Cisco APIC: the backup asks the controller to export its configuration to NCM's SCP server (the file comes later)
		try (FakeRestDevice apic = new FakeRestDevice(true)) {
			apic.on("POST", "/api/aaaLogin.json", r -> new FakeRestDevice.Reply("{\"imdata\":[{\"aaaLogin\":{\"attributes\":{\"token\":\"T1\"}}}]}"));
			apic.on("POST", "/api/mo/uni/fabric.xml", r -> new FakeRestDevice.Reply("<imdata totalCount=\"0\"/>"));
			// The APIC export target comes from these SCP settings, which the export order below
			// is checked against.
			sql("INSERT INTO NCMTftpScpSyslogIpAddress (PROPERTYNAME, PROPERTYVALUE) VALUES ('SCPServerIP', '192.0.2.10'), ('SCPUserName', 'ncmscp')");
			long apicId = device("CiscoAPICRestAPIConnector", "RemoteHost", apic.remoteHost(), "username", "admin", "password", "pw");
			NCMBackupRestApiResponse export = (NCMBackupRestApiResponse) new NCMBackupRestApi(apicId, "Running").execute();
			// The backup only triggers an export, so no file content is returned.
			assertNull(export.getFileContent());
			String order = apic.last("POST", "/api/mo/uni/fabric.xml").body;
			// The export order must name the SCP host, the scp protocol, the SCP user, and adminSt
			// triggered to start the export.
			assertTrue(order, order.contains("host=\"192.0.2.10\" protocol=\"scp\"") && order.contains("userName=\"ncmscp\"") && order.contains("adminSt=\"triggered\""));
			// The login body carries the user name under aaaUser.attributes.name.
			assertEquals("admin", new JSONObject(apic.last("POST", "/api/aaaLogin.json").body).getJSONObject("aaaUser").getJSONObject("attributes").getString("name"));
		}
	}

	@Test
	public void restConfigletDataSources() throws Exception {
		DeviceRESTAPIConnectorUtil util = DeviceRESTAPIConnectorUtil.getInstance();
		try (FakeRestDevice fgt = new FakeRestDevice(true); FakeRestDevice eos = new FakeRestDevice(true)) {
			fgt.on("GET", "/api/v2/cmdb/firewall/address", r -> new FakeRestDevice.Reply("{\"results\":[{\"name\":\"web\",\"comment\":\"Web farm\"},{\"name\":\"db\"},"
					+ "{\"name\":\"mail\",\"comment\":\"Mail relay\"}]}"));
			// Zones come as an object keyed by zone name rather than an array, and each key is
			// expected to become a dsKey entry.
			fgt.on("GET", "/api/v2/cmdb/system/zone", r -> new FakeRestDevice.Reply("{\"results\":{\"dmz\":{\"intf\":\"port3\"},\"lan\":{\"intf\":\"port2\"}}}"));
			// With token authentication there is no login step; the token goes in a Bearer header.
			long fgtId = device("FortiOSRESTAPIConnector", "RemoteHost", fgt.remoteHost(), "authtype", "Token", "access_token", "tk");
			String addresses = "/api/v2/cmdb/firewall/address", zones = "/api/v2/cmdb/system/zone", missing = "/api/v2/cmdb/nothing";
			// The missing path has no handler, so that request fails; the insertion-ordered set
			// fixes the order in which the three sources are fetched.
			JSONObject sources = util.getDataSources(fgtId, new LinkedHashSet<String>(List.of(addresses, zones, missing)));
			assertEquals("Bearer tk", fgt.last("GET", addresses).headers.get("authorization"));
			assertEquals(3, sources.getJSONArray(addresses).length());
			JSONArray zoneList = sources.getJSONArray(zones);
			// The two zones are compared as a set because the order of keys in the zone object is
			// not fixed.
			assertEquals(Set.of("dmz", "lan"), Set.of(zoneList.getJSONObject(0).getString("dsKey"), zoneList.getJSONObject(1).getString("dsKey")));
			assertFalse("a failed data source is left out", sources.has(missing));

			// a configlet parameter gets its static options and the device's values, named by the fields the data source names
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("options", new JSONArray().put(new JSONObject().put("name", "any").put("displayName", "Any address")));
			// In a dsArray entry, q_origin_key names the source field used as the option key and
			// name names the field shown, here comment.
			param.put("dsArray", new JSONArray().put(new JSONObject().put("url", addresses).put("displayName", "Addresses").put("q_origin_key", "name").put("name", "comment")));
			Map<String, Object> child = new HashMap<String, Object>();
			child.put("dsArray", new JSONArray().put(new JSONObject().put("url", missing).put("displayName", "None").put("q_origin_key", "name").put("name", "name")));
			param.put("children", List.of(child));
			util.mergeParamDataSource(param, sources);
			JSONArray merged = (JSONArray) param.get("datasource");
			// The first merged group holds the static options; the second holds the device's
			// values.
			assertEquals("Any address", merged.getJSONObject(0).getJSONArray("dsList").getJSONObject(0).getString("name"));
			JSONArray picked = merged.getJSONObject(1).getJSONArray("dsList");
			// db has no comment, so it is left out: web and mail are kept, each with name taken
			// from comment and q_origin_key from name.
			assertTrue(picked.toString(), new JSONArray("[{\"name\":\"Web farm\",\"q_origin_key\":\"web\"},{\"name\":\"Mail relay\",\"q_origin_key\":\"mail\"}]").similar(picked));
			// The static options are moved into datasource and their key removed from the
			// parameter.
			assertFalse(param.containsKey("options"));
			// Children are merged too; a child whose only source failed gets an empty datasource
			// array.
			assertEquals(0, ((JSONArray) child.get("datasource")).length());

			// a CLI data source: the template's lines run through the device's command API
			eos.on("POST", "/login", r -> new FakeRestDevice.Reply("{\"Login\": true}").header("Set-Cookie", "Session=s1; Path=/"));
			// The command API answers with one text output, whatever command is sent.
			eos.on("POST", "/command-api", r -> new FakeRestDevice.Reply("{\"result\":[{\"output\":\"VLAN  Name\\n1     default\\n20    users\\n\"}]}"));
			long eosId = device("AristaRESTAPIConnector", "RemoteHost", eos.remoteHost(), "username", "u", "password", "p");
			Map<String, Object> cli = new HashMap<String, Object>();
			// CLITEMPLATE lines are the commands run; RESPONSE_TYPE TEXT leads to the "text"
			// format checked below.
			cli.put("CLITEMPLATE", "show vlan");
			cli.put("RESPONSE_TYPE", "TEXT");
			cli.put("cliDSRT", "POST");
			cli.put("dsArray", new JSONArray().put(new JSONObject().put("url", "/command-api")));
			String text = util.getCLIDataSource(eosId, cli);
			// The result is expected to contain "command : output" for each line run.
			assertTrue(text, text.contains("show vlan : VLAN  Name\n1     default\n20    users"));
			assertEquals("text", new JSONObject(eos.last("POST", "/command-api").body).getJSONObject("params").getString("format"));
		}
	}

	@Test
	public void failuresComeBackAsUnsuccessfulResponses() throws Exception {
		// no REST template for the device's template: no connector, no credentials to use
		long none = device(null, "RemoteHost", "127.0.0.1:1");
		// With no connector, the backup fails with a fixed message before any request is sent.
		NCMRestApiResponse notSupported = new NCMBackupRestApi(none, "Running").execute();
		assertFalse(notSupported.isSuccess());
		assertEquals("REST API operations are not supported for this device", notSupported.getMessage());

		try (FakeRestDevice eos = new FakeRestDevice(true)) {
			eos.on("POST", "/login", r -> new FakeRestDevice.Reply(401, "{\"errors\":[\"bad\"]}"));
			long badLogin = device("AristaRESTAPIConnector", "RemoteHost", eos.remoteHost(), "username", "admin", "password", "wrong");
			NCMRestApiResponse refused = new NCMBackupRestApi(badLogin, "Running").execute();
			assertFalse(refused.isSuccess());
			// A refused login ends the backup with this message rather than the device's error
			// text.
			assertEquals("Error while getting login session", refused.getMessage());
			JSONObject answer = get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(badLogin));
			// A failed discovery records FAILURE and stores no interface rows.
			assertEquals(List.of("FAILURE"), rows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", badLogin));
			assertEquals(answer.toString(), 0, rows("SELECT 1 FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", badLogin).size());
		}

		// a generic call answered with an error keeps the device's text
		try (FakeRestDevice pf = new FakeRestDevice(true)) {
			pf.on("GET", "/api/v1/system/version", r -> new FakeRestDevice.Reply(500, "{\"message\":\"broken\"}"));
			long id = device("PFSenseRESTAPIConnector", "RemoteHost", pf.remoteHost(), "authtype", "API", "api_client_id", "c", "api_token", "t");
			// An empty header map is passed here instead of null.
			NCMRestApiResponseObject failed = DeviceRESTAPIConnectorUtil.getInstance().execAPIURL(id, "system/version", new HashMap<String, String>(), 1);
			assertFalse(failed.isSuccess());
			// On an error status, the status message keeps the device's body as it was sent.
			assertEquals("{\"message\":\"broken\"}", failed.getStatusMsg());
		}

		// nothing listens: backup fails, no content
		long unreachable = device("FortiOSRESTAPIConnector", "RemoteHost", "127.0.0.1:9", "authtype", "Token", "access_token", "t");
		NCMBackupRestApiResponse backup = (NCMBackupRestApiResponse) new NCMBackupRestApi(unreachable, "Running").execute();
		assertFalse(backup.isSuccess());
		// When nothing answers, the backup fails and carries no file content.
		assertNull(backup.getFileContent());
	}

	@Test
	public void loginOverHttpsWithoutAnAnswerIsNotSentAgainOverHttp() throws Exception {
		// This fake is built with false, and by default neither connector reaches it.
		try (FakeRestDevice httpOnly = new FakeRestDevice(false)) {
			httpOnly.on("POST", "/logincheck", r -> new FakeRestDevice.Reply("1").header("Set-Cookie", "ccsrftoken=\"c1\"; Path=/"));
			httpOnly.on("GET", "/api/v2/monitor/system/config/backup", r -> new FakeRestDevice.Reply("config system global\nend\n"));
			long fortiOS = device("FortiOSRESTAPIConnector", "RemoteHost", httpOnly.remoteHost(), "username", "admin", "password", "pw1");
			long arista = device("AristaRESTAPIConnector", "RemoteHost", httpOnly.remoteHost(), "username", "admin", "password", "pw2");
			assertFalse(new NCMBackupRestApi(fortiOS, "Running").execute().isSuccess());
			assertFalse(new NCMBackupRestApi(arista, "Running").execute().isSuccess());
			// No request reaches the fake, so neither connector retries over another scheme after
			// its first attempt fails.
			assertTrue(httpOnly.requests.toString(), httpOnly.requests.isEmpty());
			// the device's protocol set to http reaches it
			sql("INSERT INTO NCMDeviceRESTCredentials (RESOURCEID, PARAM_NAME, PARAM_VALUE) VALUES (?, 'protocol', 'http')", fortiOS);
			assertTrue(new NCMBackupRestApi(fortiOS, "Running").execute().isSuccess());
		}
	}

	@Test
	public void paloAltoRefusedKeyFailsTheLogin() throws Exception {
		try (FakeRestDevice pan = new FakeRestDevice(true)) {
			// Every /api/ call gets an error response, keygen included.
			pan.on("GET", "/api/", r -> new FakeRestDevice.Reply("<response status=\"error\"><msg><line>Invalid credentials.</line></msg></response>"));
			long id = device("PaloAltoRestAPIConnector", "RemoteHost", pan.remoteHost(), "protocol", "https", "user", "admin", "password", "wrong", "version", "v10.1");
			NCMRestApiResponse backup = new NCMBackupRestApi(id, "Running").execute();
			assertFalse(backup.isSuccess());
			assertEquals("Error while getting login session", backup.getMessage());
			// Exactly one request is recorded: after the refused keygen, no backup command is
			// sent.
			assertEquals(1, pan.requests.size());
		}
	}

	@Test
	public void ciscoApicExportGoesToThePathItCreates() throws Exception {
		try (FakeRestDevice apic = new FakeRestDevice(true)) {
			apic.on("POST", "/api/aaaLogin.json", r -> new FakeRestDevice.Reply("{\"imdata\":[{\"aaaLogin\":{\"attributes\":{\"token\":\"T1\"}}}]}"));
			apic.on("POST", "/api/mo/uni/fabric.xml", r -> new FakeRestDevice.Reply("<imdata totalCount=\"0\"/>"));
			long id = device("CiscoAPICRestAPIConnector", "RemoteHost", apic.remoteHost(), "username", "admin", "password", "pw");
			new NCMBackupRestApi(id, "Running").execute();
			String order = apic.last("POST", "/api/mo/uni/fabric.xml").body;
			Matcher destination = Pattern.compile("tnFileRemotePathName=\"([^\"]*)\"").matcher(order);
			Matcher path = Pattern.compile("<fileRemotePath name=\"([^\"]*)\"").matcher(order);
			assertTrue(order, destination.find() && path.find());
			// The export's tnFileRemotePathName must name the fileRemotePath the same order
			// creates.
			assertEquals(path.group(1), destination.group(1));
		}
	}

	@Test
	public void jsonBodyKeepsCharactersBeyondLatin1() throws Exception {
		try (FakeRestDevice pf = new FakeRestDevice(true)) {
			pf.on("POST", "/api/v1/firewall/alias", r -> new FakeRestDevice.Reply("{\"status\":\"ok\",\"code\":200,\"data\":{\"name\":\"office\"}}"));
			long id = device("PFSenseRESTAPIConnector", "RemoteHost", pf.remoteHost(), "protocol", "https", "authtype", "API", "api_client_id", "c", "api_token", "t");
			// ü fits Latin-1, but the en dash and ł do not, so a Latin-1 encoding of the body
			// would alter them.
			String json = "{\"name\":\"office\",\"descr\":\"Z\u00fcrich \u2013 Z\u0142ota 44\"}";
			assertTrue(DeviceRESTAPIConnectorUtil.getInstance().execAPIURL(id, "firewall/alias", null, json, null, null, 2).isSuccess());
			// The recorded body must equal the sent JSON character for character.
			assertEquals(json, pf.last("POST", "/api/v1/firewall/alias").body);
		}
	}

	@Test
	public void arubaPortsWhoseStatusIsUpAreUp() throws Exception {
		try (FakeRestDevice aruba = new FakeRestDevice(true)) {
			aruba.on("POST", "/rest/v1/login-sessions", r -> new FakeRestDevice.Reply(201, "{\"uri\":\"/login-sessions\",\"cookie\":\"sessionId=ab12\"}"));
			// Aruba reports statuses in upper case; port 2 is administratively up but
			// operationally down.
			aruba.on("GET", "/rest/v2/system/status/switch", r -> new FakeRestDevice.Reply(new JSONObject().put("blades", new JSONArray().put(new JSONObject()
					.put("data_ports", new JSONArray().put(new JSONObject().put("port_id", "1").put("port_name", "1").put("adminStatus", "UP").put("operStatus", "UP"))
							.put(new JSONObject().put("port_id", "2").put("port_name", "2").put("adminStatus", "UP").put("operStatus", "DOWN"))))).toString()));
			aruba.on("DELETE", "/rest/v1/login-sessions", r -> new FakeRestDevice.Reply(204, ""));
			long id = device("HPEArubaRESTAPIConnector", "RemoteHost", aruba.remoteHost(), "protocol", "https", "username", "manager", "password", "pw");
			assertTrue(get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id)).getBoolean("isSuccess"));
			// "UP" and "DOWN" are stored as "Up" and "Down", and the admin and oper columns are
			// kept separate.
			assertEquals(List.of("1|Up|Up", "2|Up|Down"),
					rows("SELECT INTERFACENAME, IFADMINSTATUS, IFOPERSTATUS FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ? ORDER BY INTERFACENAME", id));
		}
	}

	@Test
	public void emptyRestInterfaceListKeepsTheStoredInterfaces() throws Exception {
		try (FakeRestDevice fgt = new FakeRestDevice(true)) {
			fgt.on("GET", "/api/v2/cmdb/system/interface", r -> new FakeRestDevice.Reply("{\"results\":[]}"));
			long id = device("FortiOSRESTAPIConnector", "RemoteHost", fgt.remoteHost(), "authtype", "Token", "access_token", "tk");
			// A stored interface exists before discovery so the test can show it survives.
			sql("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME) VALUES (?, 'port1')", id);
			get("ncmsettings/updateNCMInterfaceDetails", "resourceId", String.valueOf(id));
			// An empty results list leaves the stored interfaces untouched instead of clearing
			// them.
			assertEquals(List.of("port1"), rows("SELECT INTERFACENAME FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?", id));
			// An empty list is also recorded as a FAILURE.
			assertEquals(List.of("FAILURE"), rows("SELECT INTERFACESTATUS FROM NCMIntfVlanTimeDetails WHERE RESOURCEID = ?", id));
		}
	}
}

package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.CLIDeviceTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Show commands and raw commands run on a device over SSH (a peer on 127.0.0.1), and their output exported.
 */
public class ShowCommandTest extends CLIDeviceTestBase {

	private CLIDevicePeer peer;
	private long resourceId;

	@Before
	public void device() throws Exception {
		// Maps each command to the peer's reply. "show bogus" is not in the map, which the failure
		// case relies on.
		Map<String, String> answers = new HashMap<String, String>();
		answers.put("show version", "Cisco IOS Software, Version 15.2(4)\nrouter uptime is 3 days");
		answers.put("show clock", "10:15:01.123 UTC Mon Mar 4 2024");
		answers.put("show users", "Line  User  Host(s)\n* 2 vty 0  admin idle");
		peer = new CLIDevicePeer("netadmin", "s3cret", "router#", answers);
		// The user name and password match the peer's, so login succeeds until a test changes the
		// stored password.
		resourceId = addCLIDevice("router-1", "Cisco_IOS", "Cisco", "SSH", peer.getPort(), "netadmin", "s3cret", "#");
	}

	@After
	public void stopPeer() throws Exception {
		peer.close();
	}

	@Test
	public void preRenderListsVendorCommandsOfAReadyDevice() throws Exception {
		// Both commands are mapped to the device's vendor, so the list should hold exactly these
		// two.
		long vendorId = insert("SELECT VENDORID FROM NCMVendor WHERE VENDORNAME = 'Cisco'");
		for (String cmd : new String[] {"show version", "show ip route"}) {
			long commandId = insert("INSERT INTO NCMShowCommands (COMMAND_ALIAS, SHOW_COMMAND) VALUES (?, ?) RETURNING COMMAND_ID", cmd, cmd);
			sql("INSERT INTO NCMShowCommandVendorMap (COMMAND_ID, VENDORID) VALUES (?, ?)", commandId, vendorId);
		}
		JSONObject result = get("ncmsettings/showCommandPreRenders", "RESOURCEID", String.valueOf(resourceId));
		assertEquals("READY", result.getString("DEVICE_STATUS"));
		JSONArray commands = result.getJSONArray("CommamndList");
		assertEquals(2, commands.length());
		assertTrue(commands.toList().contains("show ip route"));

		// Id 999 has no device here, so the status is "NA" and no command list is returned.
		result = get("ncmsettings/showCommandPreRenders", "RESOURCEID", "999");
		assertEquals("NA", result.getString("DEVICE_STATUS"));
		assertFalse(result.has("CommamndList"));
	}

	@Test
	public void showCommandOutputIsTheDeviceAnswer() throws Exception {
		JSONObject result = get("ncmsettings/showCommandOutput", "RESOURCEID", String.valueOf(resourceId), "COMMAND", "show version");
		// The newline in the peer's answer comes back as "<br>".
		assertEquals("Cisco IOS Software, Version 15.2(4)<br>router uptime is 3 days", result.getString("Status"));
		// The peer received the command text exactly as given.
		assertEquals("show version", peer.received.get(0));
	}

	@Test
	public void exportGivesTheOutputAsAttachment() throws Exception {
		// The URL is built by hand so that the headers and the raw body can be read. "show+clock"
		// is the form encoding of the space.
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/ncmsettings/exportShowCommandOutput?apiKey=" + API_KEY
				+ "&RESOURCEID=" + resourceId + "&COMMAND=show+clock").openConnection();
		assertEquals(200, conn.getResponseCode());
		// The file name starts with the device name and the command with its spaces turned into
		// underscores; the rest is not checked.
		assertTrue(conn.getHeaderField("Content-Disposition").startsWith("attachment; filename=\"router-1_show_clock_"));
		assertEquals("10:15:01.123 UTC Mon Mar 4 2024", new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void executeCommandsRunsEachLineByDeviceAddress() throws Exception {
		// COMMAND holds two lines separated by "\n", and each yields its own response. The device
		// is found by the peer's address.
		JSONObject result = get("ncmsettings/executeCommands", "IPADDRESS", "127.0.0.1", "COMMAND", "show clock\nshow users");
		assertEquals("Success", result.getString("Status"));
		JSONArray responses = result.getJSONArray("Response");
		assertEquals(2, responses.length());
		assertEquals("show clock", responses.getJSONObject(0).getString("COMMAND"));
		assertEquals("SUCCESS", responses.getJSONObject(0).getString("EXEC_STATUS"));
		// trim drops whitespace and line breaks around the device output.
		assertEquals("10:15:01.123 UTC Mon Mar 4 2024", responses.getJSONObject(0).getString("RESPONSE").trim());
		assertTrue(responses.getJSONObject(1).getString("RESPONSE").contains("admin idle"));
	}

	@Test
	public void executeCommandsFailsOnDeviceErrorMissingCredentialsOrUnknownDevice() throws Exception {
		JSONObject result = get("ncmsettings/executeCommands", "DEVICEID", String.valueOf(resourceId), "COMMAND", "show clock\nshow bogus\nshow users");
		assertEquals("Failure", result.getString("Status"));
		assertEquals("Execution of the commands failed.", result.getString("ErrorType"));
		// Only "show clock" and "show bogus" reached the peer; "show users" was never sent.
		assertEquals(2, peer.received.size()); // stopped at the failing line

		// With the stored validity set to FALSE, the reply carries the key ncm.Error.NoCredential.
		sql("UPDATE NCMCredentialValidity SET VALIDITY = FALSE WHERE RESOURCEID = ?", resourceId);
		result = get("ncmsettings/executeCommands", "DEVICEID", String.valueOf(resourceId), "COMMAND", "show clock");
		assertEquals("ncm.Error.NoCredential", result.getString("ErrorKey"));

		// No device in this inventory has 10.9.9.9.
		result = get("ncmsettings/executeCommands", "IPADDRESS", "10.9.9.9", "COMMAND", "show clock");
		assertEquals("addRouter.title3", result.getString("ErrorKey"));
	}

	@Test
	public void refusedLoginIsShownAsTheOutput() throws Exception {
		// Changes the stored password so that the peer refuses the login, and the resulting error
		// text becomes the Status.
		sql("UPDATE NCMCredentialStaticValue SET CREDENTIALVALUE = 'wrong' WHERE CREDENTIALVALUE = 's3cret'");
		JSONObject result = get("ncmsettings/showCommandOutput", "RESOURCEID", String.valueOf(resourceId), "COMMAND", "show version");
		assertTrue(result.getString("Status"), result.getString("Status").startsWith("Unable to execute the command: Cannot log in to 127.0.0.1"));
	}
}

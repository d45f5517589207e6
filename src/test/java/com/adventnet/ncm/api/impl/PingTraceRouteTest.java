package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.ApiTestBase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * Ping and traceroute from the server (run in the bin folder the start makes) to 127.0.0.1, and the address checks.
 */
public class PingTraceRouteTest extends ApiTestBase {

	/** Needs the system's ping and traceroute (Debian: iputils-ping, traceroute). */
	@Test
	public void pingAndTraceRouteReachTheLoopback() throws Exception {
		Assume.assumeTrue(onPath("ping") && onPath("traceroute"));
		JSONObject result = get("ncmsettings/pingTraceRouteResponse", "IPADDRESS", "127.0.0.1", "COMMAND", "ping");
		assertTrue(result.getBoolean("isSuccess"));
		// The check expects four echo requests, all of them answered.
		assertTrue(result.getString("COMMAND_RESPONSE"), result.getString("COMMAND_RESPONSE").contains("4 packets transmitted, 4 received"));

		result = get("ncmsettings/pingTraceRouteResponse", "IPADDRESS", "127.0.0.1", "COMMAND", "traceRoute");
		assertTrue(result.getBoolean("isSuccess"));
		assertTrue(result.getString("COMMAND_RESPONSE"), result.getString("COMMAND_RESPONSE").startsWith("traceroute to 127.0.0.1"));
	}

	@Test
	public void onlyPlainAddressesAreReached() throws Exception {
		// An address followed by ";id" is rejected as a whole.
		JSONObject result = get("ncmsettings/pingTraceRouteResponse", "IPADDRESS", "127.0.0.1;id", "COMMAND", "ping");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("Give a valid IPv4 or IPv6 address.", result.getString("statusMsg"));
		result = get("ncmsettings/pingTraceRouteResponse", "IPADDRESS", "router-1.example", "COMMAND", "ping");
		assertFalse(result.getBoolean("isSuccess"));
		// Here the rejection text is read from COMMAND_RESPONSE, while the first case reads it
		// from statusMsg.
		assertEquals("Give a valid IPv4 or IPv6 address.", result.getString("COMMAND_RESPONSE"));
	}

	/**
	 * Returns true at the first PATH directory that holds an executable file of that name.
	 */
	private static boolean onPath(String program) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, program).canExecute()) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Checks the CVE search tool, whose HTTP call starts a search and later reports results and
 * completion over the push channel at /pns rather than in its reply. The first test covers
 * starting a search, an empty search, stopping, and the details view with and without a device.
 * The second test gets a session cookie from one API call and opens a WebSocket client with that
 * cookie, so the push channel belongs to the same session. It then starts a search with the same
 * cookie and reads the pushed messages from a queue in the order they arrive.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The CVE search tool started and stopped over HTTP, its results pushed to the browser's push channel, and
 * the CVE details it shows.
 */
public class FirmwareVulnCveSearchTest extends FirmwareVulnTestBase {

	@Test
	public void searchStartsAndStopsAndShowsDetails() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		importData(DATA);
		// A real search string runs in the background, so the first reply says it is not finished
		// yet.
		assertFalse(get("ncmcompliance/getCveGridDetailsForSearchTool", "searchStr", "cisco ios").getBoolean("isProcessCompleted"));
		// nothing to search for: the search ends at once
		assertTrue(get("ncmcompliance/getCveGridDetailsForSearchTool", "searchStr", " ").getBoolean("isProcessCompleted"));
		JSONObject stop = get("ncmcompliance/stopCveSearchTool");
		assertTrue(stop.getBoolean("isSuccess"));
		assertEquals("The search has been stopped.", stop.getString("msg"));

		JSONObject details = get("ncmcompliance/getCveDetailsForFirmwareVulnerabilityCveSearchTool", "CVE_ID", "CVE-2023-0002");
		assertTrue(details.getBoolean("isAvailable"));
		// The vendor comes back in lower case.
		assertEquals("juniper", details.getJSONArray("AFFECTED").getJSONObject(1).getString("VENDOR"));
		// Without a resourceId the details carry no per-device state; with one, that device's
		// STATE and OSVERSION are added.
		assertFalse(details.has("STATE"));
		details = get("ncmcompliance/getCveDetailsForFirmwareVulnerabilityCveSearchTool", "CVE_ID", "CVE-2023-0002", "resourceId", String.valueOf(r1));
		assertEquals("Open", details.getString("STATE"));
		assertEquals("15.2(4)M1", details.getString("OSVERSION"));
	}

	@Test
	public void resultsReachThePushChannelOfTheBrowser() throws Exception {
		importData(DATA);
		// Any API call would do here; it only serves to obtain a session cookie, whose part before
		// the first semicolon is the name=value pair.
		HttpURLConnection login = (HttpURLConnection) new URL(baseUrl + "/api/json/ncmcompliance/stopCveSearchTool?apiKey=" + API_KEY).openConnection();
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		// The configurator adds the cookie to the WebSocket handshake, so the push session belongs
		// to the same login as the search below.
		ClientEndpointConfig withCookie = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
			@Override
			public void beforeRequest(Map<String, List<String>> headers) {
				headers.put("Cookie", List.of(cookie));
			}
		}).build();
		// Messages arrive on the container's thread; the queue hands them to the test thread,
		// which waits up to ten seconds for each.
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		Session push = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(new MessageHandler.Whole<String>() {
					@Override
					public void onMessage(String message) {
						received.add(message);
					}
				});
			}
		}, withCookie, URI.create(baseUrl.replace("http:", "ws:") + "/pns"));

		// The search string is URL-encoded because it contains a space and parentheses.
		HttpURLConnection search = (HttpURLConnection) new URL(baseUrl + "/api/json/ncmcompliance/getCveGridDetailsForSearchTool?apiKey=" + API_KEY + "&searchStr="
				+ URLEncoder.encode("Cisco 15.2(4)M1", "UTF-8")).openConnection();
		search.setRequestProperty("Cookie", cookie);
		assertEquals(200, search.getResponseCode());
		// The first push carries a batch of grid rows keyed by CVE id, with the matched vendor, OS
		// and version as the value; the second says the search has finished.
		JSONObject batch = new JSONObject(received.poll(10, TimeUnit.SECONDS)).getJSONObject("updateCveSearchToolPage");
		assertEquals("cisco ios 15.2(4)M1 ", batch.getJSONObject("gridList").getString("CVE-2023-0001"));
		assertTrue(new JSONObject(received.poll(10, TimeUnit.SECONDS)).getJSONObject("updateCveSearchToolPage").getBoolean("isProcessCompleted"));
		push.close();
	}
}

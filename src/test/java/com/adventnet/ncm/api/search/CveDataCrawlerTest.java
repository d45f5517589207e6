package com.adventnet.ncm.api.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.impl.FirmwareVulnTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The CVE search thread started by the search tool, its batches and totals pushed to the
 * browser session that asked.
 */
public class CveDataCrawlerTest extends FirmwareVulnTestBase {

	/**
	 * The search thread pushes messages concurrently with the polling below.
	 */
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private HttpSession httpSession;

	@Before
	public void browserSessionAndData() throws Exception {
		httpSession = browser("cve-search", attributes, received);
		importData(DATA);
	}

	/** The messages of the search until its completion message. */
	private List<JSONObject> search(String text) throws Exception {
		// Cleared first so that messages from an earlier search in the same test are not counted.
		received.clear();
		NCMCveSearchUtil.getInstance().startSearch(httpSession, text);
		List<JSONObject> messages = new ArrayList<JSONObject>();
		// Polls up to 100 times, 100 ms apart (about 10 s). Iterating a synchronized list needs
		// its lock, so the copy is made under it.
		for (int i = 0; i < 100; i++) {
			messages.clear();
			synchronized (received) {
				for (String m : received) {
					messages.add(new JSONObject(m).getJSONObject("updateCveSearchToolPage"));
				}
			}
			// A search is over only when its last message has isProcessCompleted set.
			if (!messages.isEmpty() && messages.get(messages.size() - 1).getBoolean("isProcessCompleted")) {
				return messages;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no completion message: " + received);
	}

	@Test
	public void vendorAndVersionFindTheirCves() throws Exception {
		List<JSONObject> messages = search("Cisco 15.2(4)M1");
		assertEquals(2, messages.size());
		JSONObject grid = messages.get(0).getJSONObject("gridList");
		assertEquals(2, grid.length());
		// Product strings carry a trailing space as built.
		assertEquals("cisco ios 15.2(4)M1 ", grid.getString("CVE-2023-0001"));
		JSONObject done = messages.get(1);
		assertEquals(2, done.getInt("processedCount"));
		// Three CVEs were searched in total, and two of them matched.
		assertEquals(3, done.getInt("totalCve"));
		assertEquals("DISABLE", attributes.get("VULNERABILITY_DATA_SEARCH"));
		// The WEBCONEXT attribute holds the thread key as a Long.
		assertFalse(NCMCveSearchUtil.getInstance().isThreadActive((Long) attributes.get("VULNERABILITY_DATA_SEARCH_WEBCONEXT")));
	}

	@Test
	public void cveIdAndProductWords() throws Exception {
		JSONObject grid = search("cve-2023-0002").get(0).getJSONObject("gridList");
		assertEquals(1, grid.length());
		String products = grid.getString("CVE-2023-0002");
		assertTrue(products, products.contains("juniper junos 18.1R3") && products.contains(" , ") && products.contains("cisco ios"));
		List<JSONObject> messages = search("junos");
		assertEquals("[\"CVE-2023-0002\"]", messages.get(0).getJSONArray("cveList").toString());
		// a word no product has: only the completion message
		assertEquals(1, search("nosuchproduct").size());
	}
}

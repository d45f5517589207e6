/*
 * Runs NCMConfigCrawler over stored running-config versions and reads the JSON messages it pushes
 * into a browser session. version() makes a device with one running-config file holding a single
 * version of the given text. Each test puts ADVANCED_CONFIG_SEARCH_WEBCONEXT in the session
 * attributes, and ADVANCED_CONFIG_SEARCH set to ENABLE when the search should run. It then starts
 * the crawler thread and waits up to 30 s. With three versions and a final argument of 2, the
 * first test expects two batch messages and a done message, and expects the crawler to remove the
 * ENABLE flag.
 */
package com.adventnet.ncm.api.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.impl.ReportTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The configuration search crawler: versions of the user's devices are matched in batches against the advanced
 * search conditions (NCMSearchUtil) and the hits pushed to the browser session that asked, until the search is done.
 */
public class ConfigSearchCrawlerTest extends ReportTestSupport {

	/**
	 * The crawler thread removes entries while the test reads them, hence a concurrent map.
	 * received is synchronized because the crawler appends messages from its own thread.
	 */
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private void version(String name, String ip, String config) throws Exception {
		// Every device shares the template for the same vendor and personality, which template()
		// makes only once.
		long id = device(name, ip, "Cisco", "CiscoRouter", "2911", "15.1");
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", id, fileId);
		// The config text is stored as UTF-8 bytes in version number 1.
		long v = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS, CHANGED_BY) VALUES (1, ?, 'admin') RETURNING VERSION_ID",
				config.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, v);
	}

	@Test
	public void matchingVersionsArePushedInBatchesUntilDone() throws Exception {
		version("core-1", "127.0.0.31", "hostname core-1\ninterface Gi0/1\n no shut\n");
		version("core-2", "127.0.0.32", "hostname core-2\ninterface Gi0/2\n shutdown\n");
		version("core-3", "127.0.0.33", "hostname core-3\nntp server 10.0.0.1\n");
		HttpSession session = browser("config-search", attributes, received);
		attributes.put("ADVANCED_CONFIG_SEARCH", "ENABLE");
		attributes.put("ADVANCED_CONFIG_SEARCH_WEBCONEXT", new Object());
		// core-1 has a line starting with "interface" and no " shutdown". core-2 contains "
		// shutdown". core-3 has no "interface" line. Only core-1 is expected as a hit.
		JSONObject criteria = new JSONObject().put("criteria", new JSONArray()
				.put(new JSONObject().put("condition", "linestartswith").put("value", "interface").put("andor", "OR"))
				.put(new JSONObject().put("condition", "notcontains").put("value", " shutdown").put("andor", "AND")));

		NCMConfigCrawler crawler = new NCMConfigCrawler(insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"), session, criteria, 2);
		crawler.start();
		// join returns after the timeout even if the crawler is still running, and the size
		// assertion below then fails.
		crawler.join(30000);

		assertEquals(received.toString(), 3, received.size());
		JSONObject first = new JSONObject(received.get(0)).getJSONObject("populateNCMConfigSearchResults");
		// Offset 2 of a total of 3: the first batch covered core-1 and core-2.
		assertEquals(2, first.getInt("offset"));
		assertEquals(3, first.getInt("total"));
		JSONArray hits = first.getJSONArray("versionData");
		assertEquals(1, hits.length());
		assertEquals("core-1", hits.getJSONObject(0).getString("RESOURCENAME"));
		assertEquals("127.0.0.31", hits.getJSONObject(0).getString("ADDRESS"));
		// The second batch holds only core-3, which does not match.
		assertFalse(new JSONObject(received.get(1)).getJSONObject("populateNCMConfigSearchResults").getBoolean("configFound"));
		JSONObject done = new JSONObject(received.get(2)).getJSONObject("populateNCMConfigSearchResults");
		assertTrue(done.getBoolean("searchDone"));
		// resultCount is true because a hit was found; the cleared search below expects false.
		assertTrue(done.getBoolean("resultCount"));
		assertNull(attributes.get("ADVANCED_CONFIG_SEARCH"));
	}

	@Test
	public void conditionsAllJoinedByAndFindTheVersionsMatchingEach() throws Exception {
		version("core-1", "127.0.0.31", "hostname core-1\ninterface Gi0/1\n no shut\n");
		version("core-2", "127.0.0.32", "hostname core-2\ninterface Gi0/2\n shutdown\n");
		HttpSession session = browser("config-search", attributes, received);
		attributes.put("ADVANCED_CONFIG_SEARCH", "ENABLE");
		attributes.put("ADVANCED_CONFIG_SEARCH_WEBCONEXT", new Object());
		JSONObject criteria = new JSONObject().put("criteria", new JSONArray()
				.put(new JSONObject().put("condition", "linestartswith").put("value", "interface").put("andor", "AND"))
				.put(new JSONObject().put("condition", "notcontains").put("value", " shutdown").put("andor", "AND")));

		NCMConfigCrawler crawler = new NCMConfigCrawler(insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"), session, criteria, 2);
		crawler.start();
		crawler.join(30000);

		// Joining both conditions with AND still leaves core-1 as the only hit.
		JSONArray hits = new JSONObject(received.get(0)).getJSONObject("populateNCMConfigSearchResults").getJSONArray("versionData");
		assertEquals(1, hits.length());
		assertEquals("core-1", hits.getJSONObject(0).getString("RESOURCENAME"));
	}

	@Test
	public void aClearedSearchStopsBeforeItsFirstBatch() throws Exception {
		version("core-1", "127.0.0.31", "hostname core-1\n");
		HttpSession session = browser("config-search", attributes, received);
		// ADVANCED_CONFIG_SEARCH is not set, so the crawler treats the search as cleared and sends
		// only a done message with resultCount false. This constructor call has no batch-size
		// argument.
		attributes.put("ADVANCED_CONFIG_SEARCH_WEBCONEXT", new Object());
		NCMConfigCrawler crawler = new NCMConfigCrawler(insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"), session,
				new JSONObject().put("criteria", new JSONArray().put(new JSONObject().put("condition", "contains").put("value", "hostname").put("andor", "OR"))));
		crawler.start();
		crawler.join(30000);
		assertEquals(1, received.size());
		JSONObject done = new JSONObject(received.get(0)).getJSONObject("populateNCMConfigSearchResults");
		assertTrue(done.getBoolean("searchDone"));
		assertFalse(done.getBoolean("resultCount"));
	}
}

package com.adventnet.ncm.api.search;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

/**
 * The CVE search tool: one search runs at a time (a CveDataCrawler thread, known by the id it keeps in
 * the browser session), a new search or a stop ends the one running.
 */
public class NCMCveSearchUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMCveSearchUtil.class.getName());
	private static final NCMCveSearchUtil INSTANCE = new NCMCveSearchUtil();
	/**
	 * Volatile, so a change is seen by the crawler threads without locking.
	 */
	private volatile Long currentActiveThreadId = null;

	public NCMCveSearchUtil() {
	}

	public static NCMCveSearchUtil getInstance() {
		return INSTANCE;
	}

	/** Ends the search of the thread when it is the one running, and its session's search. */
	public void deactivateSearch(HttpSession session, Long threadId) {
		// Only the running search is cleared, so an older thread ending does not stop a newer
		// search.
		if (isThreadActive(threadId)) {
			currentActiveThreadId = null;
		}
		// The session flag is changed only while the session still holds this thread's id.
		if (session != null && threadId != null && threadId.equals(session.getAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT"))) {
			session.setAttribute("VULNERABILITY_DATA_SEARCH", "DISABLE");
		}
	}

	/** Stops the running search. */
	public void deactivateThread() {
		currentActiveThreadId = null;
	}

	public boolean isThreadActive(Long threadId) {
		return threadId != null && threadId.equals(currentActiveThreadId);
	}

	public void setCurrentActiveThreadId(Long threadId) {
		currentActiveThreadId = threadId;
	}

	/**
	 * Starts a search of the CVE data for the words of the text (lower case; separated by blanks or
	 * commas): a version (a word with a dot), a CVE id, a vendor and product words. The results go to the
	 * session's push clients; an empty text is refused.
	 */
	public void startSearch(HttpSession session, String searchStr) {
		ArrayList<String> tokens = new ArrayList<String>();
		// Null counts as empty; " IOS, 15.2 ios" gives ["ios", "15.2"], with repeats dropped.
		for (String token : (searchStr == null ? "" : searchStr.trim().toLowerCase()).split("[\\s,]+")) {
			if (token.length() > 0 && !tokens.contains(token)) {
				tokens.add(token);
			}
		}
		if (tokens.isEmpty()) {
			throw new IllegalArgumentException("Nothing to search for");
		}
		Long threadId = Long.valueOf(System.nanoTime());
		session.setAttribute("VULNERABILITY_DATA_SEARCH", "ENABLE");
		session.setAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT", threadId);
		// Set before the crawler starts; any earlier crawler's isThreadActive now returns false.
		currentActiveThreadId = threadId;
		CveDataCrawler crawler = new CveDataCrawler(tokens, session);
		crawler.setName("CveDataCrawler-" + threadId);
		// Daemon, so a running search does not keep the JVM alive at shutdown.
		crawler.setDaemon(true);
		crawler.start();
		LOGGER.log(Level.FINE, "CVE search {0} started for {1}", new Object[] { threadId, tokens });
	}
}

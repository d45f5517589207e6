package com.adventnet.ncm.api.search;

import javax.servlet.http.HttpSession;

public class NCMCveSearchUtil {

	private static final NCMCveSearchUtil INSTANCE = new NCMCveSearchUtil();

	public NCMCveSearchUtil() {
	}

	public static NCMCveSearchUtil getInstance() {
		return INSTANCE;
	}

	public void deactivateSearch(HttpSession arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void deactivateThread() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isThreadActive(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setCurrentActiveThreadId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void startSearch(HttpSession arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

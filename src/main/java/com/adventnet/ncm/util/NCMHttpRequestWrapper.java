package com.adventnet.ncm.util;

import java.util.HashMap;

public class NCMHttpRequestWrapper {

	public NCMHttpRequestWrapper(String arg0, HashMap arg1, HashMap arg2) {
	}

	public void setParameter(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}

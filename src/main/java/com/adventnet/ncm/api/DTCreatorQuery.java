package com.adventnet.ncm.api;

import java.util.List;

public class DTCreatorQuery {

	private static final DTCreatorQuery INSTANCE = new DTCreatorQuery();

	public DTCreatorQuery() {
	}

	public static DTCreatorQuery getInstance() {
		return INSTANCE;
	}

	public List getLatestDeviceTemplates() {
		throw new UnsupportedOperationException("unwritten");
	}
}

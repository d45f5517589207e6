package com.adventnet.ncm.devicemgmt.api;

import java.util.List;

public class NCMGenericRestApiResponse extends NCMRestApiResponse {

	public NCMGenericRestApiResponse(boolean arg0, String arg1) {
	}

	public NCMGenericRestApiResponse(boolean arg0, String arg1, Object arg2) {
	}

	public void addResponse(String arg0, NCMRestApiResponseObject arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public NCMRestApiResponseObject get(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public NCMRestApiResponseObject getSingleResponse() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<String> keySet() {
		throw new UnsupportedOperationException("unwritten");
	}
}

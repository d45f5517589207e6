package com.adventnet.ncm.devicemgmt.api;

public class NCMRestApiResponse {

	public boolean isSuccess() {
		throw new UnsupportedOperationException("unwritten");
	}
}

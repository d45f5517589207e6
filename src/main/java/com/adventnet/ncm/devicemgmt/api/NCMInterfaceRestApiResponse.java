package com.adventnet.ncm.devicemgmt.api;

import org.json.JSONArray;

public class NCMInterfaceRestApiResponse extends NCMRestApiResponse {

	public NCMInterfaceRestApiResponse(boolean arg0, String arg1, JSONArray arg2) {
	}
}

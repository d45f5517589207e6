package com.adventnet.ncm.devicemgmt.api;

import org.json.JSONArray;

/**
 * Result of an interface query: one JSON object per interface, with the keys the connectors
 * fill (name, description, ip, devindex, type, status, operstatus, macaddr, speed).
 */
public class NCMInterfaceRestApiResponse extends NCMRestApiResponse {

	private JSONArray interfaces;

	/**
	 * interfaces is stored as given, not copied; later changes to the array show through
	 * getInterfaces.
	 */
	public NCMInterfaceRestApiResponse(boolean success, String message, JSONArray interfaces) {
		super(success, message);
		this.interfaces = interfaces;
	}

	public JSONArray getInterfaces() {
		return interfaces;
	}
}

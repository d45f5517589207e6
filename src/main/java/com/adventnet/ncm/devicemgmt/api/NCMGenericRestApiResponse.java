package com.adventnet.ncm.devicemgmt.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of a generic operation, one per request URL in the order the requests ran; a later
 * result for the same URL replaces the earlier one.
 */
public class NCMGenericRestApiResponse extends NCMRestApiResponse {

	private final Map<String, NCMRestApiResponseObject> responses = new LinkedHashMap<String, NCMRestApiResponseObject>();
	private Object data;

	public NCMGenericRestApiResponse(boolean success, String message) {
		super(success, message);
	}

	public NCMGenericRestApiResponse(boolean success, String message, Object data) {
		super(success, message);
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * A repeated URL keeps its first position in the order but takes the new result.
	 */
	public void addResponse(String url, NCMRestApiResponseObject response) {
		responses.put(url, response);
	}

	public NCMRestApiResponseObject get(String url) {
		return responses.get(url);
	}

	/**
	 * The first request's result; when no request ran (no connector, login failed), a failed
	 * result carrying this response's message.
	 */
	public NCMRestApiResponseObject getSingleResponse() {
		// With no results, both the status message and the response carry this response's message.
		if (responses.isEmpty()) {
			return new NCMRestApiResponseObject(isSuccess(), getMessage(), getMessage());
		}
		return responses.values().iterator().next();
	}

	/**
	 * This is a copy, so changing it does not change the results.
	 */
	public List<String> keySet() {
		return new ArrayList<String>(responses.keySet());
	}
}
